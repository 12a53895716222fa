/*
 * JAXB root binding for the patients element: unmarshalling fills the fields in propOrder, and the
 * getters hand the data out. The list getters create an empty list on their first call, so callers
 * get a live list to read or add to, never null.
 */
package gov.va.med.cds.template.generated.clinicaldata;

import gov.va.med.cds.template.generated.common.ClinicalDataPatient;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The patients element of a clinical data document: routing data, the segment of a segmented
 * (census) message, and the patients.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Patients", propOrder = { "routingData", "segment", "patient" })
@XmlRootElement(name = "patients")
public class Patients
{
	protected List<RoutingDataType> routingData;
	protected SegmentType segment;
	protected List<ClinicalDataPatient> patient;

	// Returns the live list, so adding to it changes this object and what JAXB writes out.
	public List<RoutingDataType> getRoutingData()
	{
		if (routingData == null)
		{
			routingData = new ArrayList<RoutingDataType>();
		}
		return routingData;
	}

	// Null when the message has no segment element, as an unsegmented message does.
	public SegmentType getSegment()
	{
		return segment;
	}

	public List<ClinicalDataPatient> getPatient()
	{
		if (patient == null)
		{
			patient = new ArrayList<ClinicalDataPatient>();
		}
		return patient;
	}
}
