<?xml version="1.0" encoding="UTF-8"?>
<!-- The contract's logins with their sessions' count, time and cost of a month. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Наработка логинов</h3>
    <form action="webexecuter"><xsl:call-template name="hidden"/><xsl:call-template name="period"/>
      <input type="submit" value="Показать"/></form>
    <table border="1" cellspacing="0" cellpadding="2">
      <tr><th>Логин</th><th>Сессий</th><th>Время</th><th>Округленное время</th><th>Стоимость</th></tr>
      <xsl:for-each select="amounts/row">
        <tr><td><xsl:value-of select="@title"/></td><td><xsl:value-of select="@count"/></td><td><xsl:value-of select="@time"/></td>
        <td><xsl:value-of select="@round_time"/></td><td><xsl:value-of select="@cost"/></td></tr>
      </xsl:for-each>
      <tr><th>Итого</th><th><xsl:value-of select="amounts/@count_amount"/></th><th><xsl:value-of select="amounts/@time_amount"/></th>
      <th><xsl:value-of select="amounts/@round_time_amount"/></th><th><xsl:value-of select="amounts/@money_amount"/></th></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
