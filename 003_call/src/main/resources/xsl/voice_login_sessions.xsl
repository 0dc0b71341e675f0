<?xml version="1.0" encoding="UTF-8"?>
<!-- The voice sessions report (ActionLoginSessions, DispatchLoginSessions), with both numbers, as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <xsl:for-each select="//table">
      <html><body>
        <h3><xsl:value-of select="@reportTitle"/></h3>
        <p>Договор: <xsl:value-of select="@contractTitle"/><xsl:text> </xsl:text><xsl:value-of select="@comment"/><br/>
        Логин: <xsl:value-of select="@login"/><br/>
        Период: <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></p>
        <table border="1" cellspacing="0" cellpadding="2">
          <tr><th>Начало</th><th>Окончание</th><th>Время</th><th>Стоимость</th><th>Номер А</th><th>Номер Б</th></tr>
          <xsl:for-each select="data/row">
            <tr><td><xsl:value-of select="@session_start"/></td><td><xsl:value-of select="@session_stop"/></td>
            <td><xsl:value-of select="@session_time"/></td><td><xsl:value-of select="@session_cost"/></td>
            <td><xsl:value-of select="@from_number"/></td><td><xsl:value-of select="@to_number"/></td></tr>
          </xsl:for-each>
          <tr><th>Итого: <xsl:value-of select="data/@count_amount"/></th><th/><th><xsl:value-of select="data/@time_amount"/></th>
          <th><xsl:value-of select="data/@money_amount"/></th><th/><th/></tr>
        </table>
      </body></html>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
