<?xml version="1.0" encoding="UTF-8"?>
<!-- A login's calls of a month by direction. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Направления</h3>
    <form action="webexecuter"><xsl:call-template name="hidden"/>
      Логин <xsl:call-template name="logins"/> <xsl:call-template name="period"/> <input type="submit" value="Показать"/></form>
    <table border="1" cellspacing="0" cellpadding="2">
      <tr><th>Направление</th><th>Звонков</th><th>Время</th><th>Округленное время</th><th>Стоимость</th></tr>
      <xsl:for-each select="directs/row">
        <tr><td><xsl:value-of select="@dest"/></td><td><xsl:value-of select="@col"/></td><td><xsl:value-of select="@time"/></td>
        <td><xsl:value-of select="@round_time"/></td><td><xsl:value-of select="@sum"/></td></tr>
      </xsl:for-each>
      <tr><th>Итого</th><th><xsl:value-of select="directs/@count_amount"/></th><th><xsl:value-of select="directs/@time_amount"/></th>
      <th><xsl:value-of select="directs/@round_time_amount"/></th><th><xsl:value-of select="directs/@money_amount"/></th></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
