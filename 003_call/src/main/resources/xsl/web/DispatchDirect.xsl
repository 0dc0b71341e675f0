<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <xsl:call-template name="dispatch"><xsl:with-param name="title">Рассылка: направления логина</xsl:with-param></xsl:call-template>
  </xsl:template>
</xsl:stylesheet>
