<?xml version="1.0" encoding="UTF-8"?>
<!-- A login's sessions detail (call MailReport.getSessions: data with session rows) as an HTML mail. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/data">
    <html><body>
      <h3>Детализация сессий</h3>
      <p>Договор: <xsl:value-of select="@contractTitle"/><xsl:text> </xsl:text><xsl:value-of select="@contractComment"/><br/>
      Логин: <xsl:value-of select="@loginTitle"/><br/>
      Период: <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></p>
      <table border="1" cellspacing="0" cellpadding="2">
        <tr><th>Начало</th><th>Окончание</th><th>Время</th><th>Стоимость</th><th>Номер А</th><th>Номер Б</th></tr>
        <xsl:for-each select="session">
          <tr><td><xsl:value-of select="@start"/></td><td><xsl:value-of select="@stop"/></td><td><xsl:value-of select="@time"/></td>
          <td><xsl:value-of select="@cost"/></td><td><xsl:value-of select="@num1"/></td><td><xsl:value-of select="@num2"/></td></tr>
        </xsl:for-each>
        <tr><th>Итого</th><th/><th><xsl:value-of select="@time_amount"/></th><th><xsl:value-of select="@money_amount"/></th><th/><th/></tr>
      </table>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
