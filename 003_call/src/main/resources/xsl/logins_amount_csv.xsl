<?xml version="1.0" encoding="UTF-8"?>
<!-- The logins' amounts report as csv: one line a login, ';'-separated. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/">
    <xsl:text>Логин;Сессий;Время;Округленное время;Стоимость&#10;</xsl:text>
    <xsl:for-each select="//table/data/row">
      <xsl:value-of select="concat(@title, ';', @count, ';', @time, ';', @round_time, ';', @cost, '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
