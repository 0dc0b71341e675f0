<?xml version="1.0" encoding="UTF-8"?>
<!-- A login's sessions of a month, page by page, and their download (html or csv, zipped or not). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="common.xsl"/>
  <xsl:template match="data">
    <h3>Сессии</h3>
    <form action="webexecuter"><xsl:call-template name="hidden"/>
      Логин <xsl:call-template name="logins"/> <xsl:call-template name="period"/> <input type="submit" value="Показать"/></form>
    <xsl:for-each select="sessions[@allRecord]">
      <xsl:variable name="q" select="concat('webexecuter?module=', $module, '&amp;mid=', $mid, '&amp;action=', $action,
                                            '&amp;login=', ../logins/@id, '&amp;year=', $year, '&amp;month=', $month)"/>
      <table border="1" cellspacing="0" cellpadding="2">
        <tr><th>Начало</th><th>Окончание</th><th>Время</th><th>Стоимость</th></tr>
        <xsl:for-each select="row">
          <tr><td><xsl:value-of select="@session_start"/></td><td><xsl:value-of select="@session_stop"/></td>
          <td><xsl:value-of select="@session_time"/></td><td><xsl:value-of select="@session_cost"/></td></tr>
        </xsl:for-each>
        <tr><th>Итого: <xsl:value-of select="@count_amount"/></th><th/><th><xsl:value-of select="@time_amount"/></th>
        <th><xsl:value-of select="@money_amount"/></th></tr>
      </table>
      <p>Страница <xsl:value-of select="@pageIndex"/> из <xsl:value-of select="@pageCount"/>
        <xsl:if test="@pageIndex &gt; 1"><xsl:text> </xsl:text><a href="{$q}&amp;pageIndex={@pageIndex - 1}">назад</a></xsl:if>
        <xsl:if test="@pageIndex &lt; @pageCount"><xsl:text> </xsl:text><a href="{$q}&amp;pageIndex={@pageIndex + 1}">вперёд</a></xsl:if></p>
      <p>Скачать: <a href="{$q}&amp;file=1">html</a> | <a href="{$q}&amp;file=1&amp;output=csv">csv</a> |
        <a href="{$q}&amp;file=1&amp;zip=1">html.zip</a> | <a href="{$q}&amp;file=1&amp;output=csv&amp;zip=1">csv.zip</a></p>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
