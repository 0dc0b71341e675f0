<?xml version="1.0" encoding="UTF-8"?>
<!-- The logins' amounts report (ActionLoginsAmount, DispatchLoginsAmount) as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <xsl:for-each select="//table">
      <html><body>
        <h3><xsl:value-of select="@reportTitle"/></h3>
        <p>Договор: <xsl:value-of select="@contractTitle"/><xsl:text> </xsl:text><xsl:value-of select="@comment"/><br/>
        Период: <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></p>
        <table border="1" cellspacing="0" cellpadding="2">
          <tr><th>Логин</th><th>Сессий</th><th>Время</th><th>Округленное время</th><th>Стоимость</th></tr>
          <xsl:for-each select="data/row">
            <tr><td><xsl:value-of select="@title"/></td><td><xsl:value-of select="@count"/></td><td><xsl:value-of select="@time"/></td>
            <td><xsl:value-of select="@round_time"/></td><td><xsl:value-of select="@cost"/></td></tr>
          </xsl:for-each>
          <tr><th>Итого</th><th><xsl:value-of select="data/@count_amount"/></th><th><xsl:value-of select="data/@time_amount"/></th>
          <th><xsl:value-of select="data/@round_time_amount"/></th><th><xsl:value-of select="data/@money_amount"/></th></tr>
        </table>
      </body></html>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
