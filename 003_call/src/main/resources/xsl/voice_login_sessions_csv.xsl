<?xml version="1.0" encoding="UTF-8"?>
<!-- The voice sessions report as csv: one line a session, ';'-separated. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/">
    <xsl:text>Начало;Окончание;Время;Стоимость;Номер А;Номер Б&#10;</xsl:text>
    <xsl:for-each select="//table/data/row">
      <xsl:value-of select="concat(@session_start, ';', @session_stop, ';', @session_time, ';', @session_cost, ';', @from_number, ';', @to_number, '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
