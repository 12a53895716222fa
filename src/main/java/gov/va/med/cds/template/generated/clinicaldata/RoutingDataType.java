/*
 * Read-only JAXB binding of a message's routing data: JAXB fills the five fields straight from the
 * elements through FIELD access, and the class offers getters only. An element missing from the
 * document leaves its getter returning null.
 */
package gov.va.med.cds.template.generated.clinicaldata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The routing data of a message: sending and receiving application and facility, and station.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoutingDataType", propOrder = { "sendingApplication", "sendingFacility", "receivingApplication",
		"receivingFacility", "stationNumber" })
public class RoutingDataType
{
	// Plain strings, kept as the document gives them; no value is parsed or checked here.
	protected String sendingApplication;
	protected String sendingFacility;
	protected String receivingApplication;
	protected String receivingFacility;
	protected String stationNumber;

	public String getSendingApplication()
	{
		return sendingApplication;
	}

	public String getSendingFacility()
	{
		return sendingFacility;
	}

	public String getReceivingApplication()
	{
		return receivingApplication;
	}

	public String getReceivingFacility()
	{
		return receivingFacility;
	}

	public String getStationNumber()
	{
		return stationNumber;
	}
}
