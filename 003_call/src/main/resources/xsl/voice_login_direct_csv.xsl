<?xml version="1.0" encoding="UTF-8"?>
<!-- The directions report as csv: one line a destination, ';'-separated. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/">
    <xsl:text>Направление;Код;Звонков;Время;Округленное время;Стоимость&#10;</xsl:text>
    <xsl:for-each select="//table/data/row">
      <xsl:value-of select="concat(@dest, ';', @dest_code, ';', @count, ';', @time, ';', @round_time, ';', @cost, '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
