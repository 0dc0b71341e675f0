<?xml version="1.0" encoding="UTF-8"?>
<!-- The directions report (ActionLoginDirect, DispatchLoginDirect) as an HTML page; asr and acd are "color;value". -->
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
          <tr><th>Направление</th><th>Звонков</th><th>Время</th><th>Округленное время</th><th>Стоимость</th><th>ASR</th><th>ACD</th></tr>
          <xsl:for-each select="data/row">
            <tr><td><xsl:value-of select="@dest"/></td><td><xsl:value-of select="@count"/></td><td><xsl:value-of select="@time"/></td>
            <td><xsl:value-of select="@round_time"/></td><td><xsl:value-of select="@cost"/></td>
            <td><xsl:value-of select="substring-after(@asr, ';')"/></td><td><xsl:value-of select="substring-after(@acd, ';')"/></td></tr>
          </xsl:for-each>
          <tr><th>Итого</th><th><xsl:value-of select="data/@count_amount"/></th><th><xsl:value-of select="data/@time_amount"/></th>
          <th><xsl:value-of select="data/@round_time_amount"/></th><th><xsl:value-of select="data/@money_amount"/></th><th/><th/></tr>
        </table>
      </body></html>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
