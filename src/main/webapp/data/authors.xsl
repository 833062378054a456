<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/catalog">
    <authors>
      <xsl:for-each select="book">
        <author book="{@id}"><xsl:value-of select="author"/></author>
      </xsl:for-each>
    </authors>
  </xsl:template>
</xsl:stylesheet>
