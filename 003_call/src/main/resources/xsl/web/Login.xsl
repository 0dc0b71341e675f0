<?xml version="1.0" encoding="UTF-8"?>
<!-- The sign-in form of the web cabinet: login (or alias), password, module instance. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <html><head><title>Личный кабинет</title></head><body>
      <h3>Вход в личный кабинет</h3>
      <xsl:if test="data/@status='error'"><p id="error" style="color:red"><xsl:value-of select="data/text()"/></p></xsl:if>
      <form method="post" action="webexecuter">
        Логин <input name="login"/><br/>
        Пароль <input type="password" name="password"/><br/>
        Модуль <select name="mid"><xsl:for-each select="data/modules/item"><option value="{@id}"><xsl:value-of select="@title"/></option></xsl:for-each></select><br/>
        <input type="submit" value="Войти"/>
      </form>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
