<?xml version="1.0" encoding="UTF-8"?>
<!-- The cabinet's start page: the pages of each module instance. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Личный кабинет</h3>
    <xsl:for-each select="modules/item">
      <xsl:variable name="q" select="concat('webexecuter?module=', @name, '&amp;mid=', @id, '&amp;action=')"/>
      <p><xsl:value-of select="@title"/>:
      <xsl:choose>
        <xsl:when test="@name='voice'"><a href="{$q}LoginDirect">Направления</a></xsl:when>
        <xsl:otherwise><a href="{$q}ShowSessions">Сессии</a> | <a href="{$q}ShowLoginsBalance">Наработка логинов</a> |
          <a href="{$q}ChangeLoginPassword">Смена пароля</a></xsl:otherwise>
      </xsl:choose></p>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
