<?xml version="1.0" encoding="UTF-8"?>
<!-- FHIR payload of the clinical reminders read (filters with payloadType FHIR), applied by the
	xsltHelperFHIR bean: a Bundle holding one Task per clinical reminder of each patient. An error
	document (a response with an errorSection) is answered as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://hl7.org/fhir">
	<xsl:output method="xml" encoding="UTF-8"/>

	<xsl:template match="/*[errorSection]" priority="1">
		<xsl:copy-of select="."/>
	</xsl:template>

	<xsl:template match="/*">
		<Bundle>
			<identifier><value value="{requestId}"/></identifier>
			<type value="collection"/>
			<xsl:apply-templates select="patients/patient/clinicalReminder"/>
		</Bundle>
	</xsl:template>

	<!-- status: completed for a resolved reminder, else requested; the VistA status is the business status -->
	<xsl:template match="clinicalReminder">
		<entry>
			<resource>
				<Task>
					<id value="{recordIdentifier/namespaceId}-{recordIdentifier/identity}"/>
					<identifier>
						<system value="urn:va:facility:{recordIdentifier/namespaceId}"/>
						<value value="{recordIdentifier/identity}"/>
					</identifier>
					<xsl:choose>
						<xsl:when test="status = 'RESOLVED'"><status value="completed"/></xsl:when>
						<xsl:otherwise><status value="requested"/></xsl:otherwise>
					</xsl:choose>
					<businessStatus><text value="{status}"/></businessStatus>
					<intent value="plan"/>
					<description value="{name}"/>
					<xsl:if test="../requestedNationalId">
						<for><identifier><value value="{../requestedNationalId}"/></identifier></for>
					</xsl:if>
					<xsl:for-each select="details/detail">
						<note><text value="{text}"/></note>
					</xsl:for-each>
					<restriction><period><end><xsl:call-template name="date"><xsl:with-param name="aDate" select="dueDate"/></xsl:call-template></end></period></restriction>
					<xsl:if test="priority">
						<input><type><text value="priority"/></type><valueString value="{priority}"/></input>
					</xsl:if>
					<xsl:if test="lastDoneDate">
						<input><type><text value="lastDoneDate"/></type><valueDateTime><xsl:call-template name="date"><xsl:with-param name="aDate" select="lastDoneDate"/></xsl:call-template></valueDateTime></input>
					</xsl:if>
				</Task>
			</resource>
		</entry>
	</xsl:template>

	<!-- a VistA date literal (YYYYMMDD...) as the value of a FHIR date (YYYY-MM-DD) -->
	<xsl:template name="date">
		<xsl:param name="aDate"/>
		<xsl:attribute name="value">
			<xsl:value-of select="concat(substring($aDate/literal, 1, 4), '-', substring($aDate/literal, 5, 2), '-', substring($aDate/literal, 7, 2))"/>
		</xsl:attribute>
	</xsl:template>
</xsl:stylesheet>
