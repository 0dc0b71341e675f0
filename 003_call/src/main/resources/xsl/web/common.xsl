<?xml version="1.0" encoding="UTF-8"?>
<!-- The frame of the web cabinet's pages (each page's template imports it and matches data): links, the reply's error,
     and the forms' parts. The request's parameters come as xsl:params. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="module"/>
  <xsl:param name="mid"/>
  <xsl:param name="action"/>
  <xsl:param name="year"/>
  <xsl:param name="month"/>
  <xsl:template match="/">
    <html><head><title>Личный кабинет</title></head><body>
      <p><a href="webexecuter">Кабинет</a> | <a href="webexecuter?module=contract&amp;action=Subscription">Рассылки</a></p>
      <xsl:if test="data/@status='error'"><p id="error" style="color:red"><xsl:value-of select="data/text()"/></p></xsl:if>
      <xsl:apply-templates select="data"/>
    </body></html>
  </xsl:template>
  <xsl:template name="hidden">
    <input type="hidden" name="module" value="{$module}"/><input type="hidden" name="mid" value="{$mid}"/>
    <input type="hidden" name="action" value="{$action}"/>
  </xsl:template>
  <xsl:template name="period">
    Год <input name="year" size="4" value="{$year}"/> Месяц <input name="month" size="2" value="{$month}"/>
  </xsl:template>
  <xsl:template name="logins">
    <xsl:param name="name">login</xsl:param>
    <xsl:param name="id" select="logins/@id"/>
    <select name="{$name}">
      <xsl:for-each select="logins/item">
        <option value="{@id}"><xsl:if test="@id=$id"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
        <xsl:value-of select="@title"/></option>
      </xsl:for-each>
    </select>
  </xsl:template>
  <xsl:template name="dispatch">
    <xsl:param name="title"/>
    <h3><xsl:value-of select="$title"/></h3>
    <form method="post" action="webexecuter">
      <xsl:call-template name="hidden"/>
      <input type="hidden" name="command" value="save"/>
      <input type="hidden" name="id" value="{dispatch/@id}"/><input type="hidden" name="type" value="{dispatch/@type}"/>
      Название <input name="title" value="{dispatch/@title}"/><br/>
      Адреса <input name="mails" value="{dispatch/@mails}"/><br/>
      Дни недели <input name="dw" value="{dispatch/@dw}{substring('1-7', 1, 3 * not(dispatch/@dw))}"/><br/>
      <xsl:if test="logins">Логин <xsl:call-template name="logins"><xsl:with-param name="name">lid</xsl:with-param>
        <xsl:with-param name="id" select="dispatch/@lid"/></xsl:call-template><br/></xsl:if>
      Статус <select name="status"><option value="0">активна</option>
        <option value="1"><xsl:if test="dispatch/@status=1"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>отключена</option>
      </select><br/>
      <input type="submit" value="Сохранить"/>
    </form>
  </xsl:template>
</xsl:stylesheet>
