<?xml version="1.0" encoding="UTF-8"?>
<!-- The contract's dispatches, each opening its form, and a new one of each type. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Рассылки</h3>
    <table border="1" cellspacing="0" cellpadding="2">
      <tr><th>Название</th><th>Тип</th><th>Адреса</th><th>Статус</th></tr>
      <xsl:for-each select="dispatches/item">
        <tr><td><a><xsl:call-template name="href"><xsl:with-param name="type" select="@type"/><xsl:with-param name="id" select="@id"/></xsl:call-template>
          <xsl:value-of select="@title"/></a></td><td><xsl:value-of select="@typeTitle"/> (<xsl:value-of select="@module"/>)</td>
        <td><xsl:value-of select="@mails"/></td><td><xsl:value-of select="@status"/></td></tr>
      </xsl:for-each>
    </table>
    <p>Новая рассылка:</p>
    <xsl:for-each select="types/item">
      <a><xsl:call-template name="href"><xsl:with-param name="type" select="@id"/></xsl:call-template>
      <xsl:value-of select="@title"/> (<xsl:value-of select="@module"/>)</a><br/>
    </xsl:for-each>
  </xsl:template>
  <xsl:template name="href">
    <xsl:param name="type"/>
    <xsl:param name="id"/>
    <xsl:attribute name="href">webexecuter?module=<xsl:value-of select="@module"/>&amp;mid=<xsl:value-of select="@mid"/>&amp;type=<xsl:value-of select="$type"/>&amp;id=<xsl:value-of select="$id"/>&amp;action=Dispatch<xsl:choose>
      <xsl:when test="contains(@class, 'Amount')">Amount</xsl:when><xsl:when test="contains(@class, 'Direct')">Direct</xsl:when>
      <xsl:otherwise>Session</xsl:otherwise></xsl:choose></xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
