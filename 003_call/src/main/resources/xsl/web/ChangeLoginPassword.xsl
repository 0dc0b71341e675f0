<?xml version="1.0" encoding="UTF-8"?>
<!-- A login's new password, given with the old one. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Смена пароля</h3>
    <xsl:if test="@status='ok'"><p id="ok">Пароль изменен.</p></xsl:if>
    <form method="post" action="webexecuter"><xsl:call-template name="hidden"/>
      Логин <xsl:call-template name="logins"/><br/>
      Старый пароль <input type="password" name="old_pswd"/><br/>
      Новый пароль <input type="password" name="pswd1"/><br/>
      Новый пароль еще раз <input type="password" name="pswd2"/><br/>
      <input type="submit" value="Сменить"/>
    </form>
  </xsl:template>
</xsl:stylesheet>
