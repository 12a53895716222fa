package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.cds.config.CdsTestContext;

import org.junit.jupiter.api.Test;

/**
 * A read of the non-veteran employee data of one patient through the program's command runner.
 */
class NonVeteranEmployeeReadTest
{
	@Test
	void readsTheEmploymentsOfOnePatientInTheDateRange() throws Exception
	{
		String response = CdsTestContext.run("read NonVeteranEmployeeRead40013 NON_VETERAN_EMPLOYEE_SINGLE_PATIENT_FILTER r1",
				"<filter:filter xmlns:filter=\"Filter\"><filterId>NON_VETERAN_EMPLOYEE_SINGLE_PATIENT_FILTER</filterId><patients>"
						+ "<NationalId>1098765432V654321</NationalId></patients><entryPointFilter><domainEntryPoint>NonVeteranEmployee"
						+ "</domainEntryPoint><startDate>2020-01-01</startDate></entryPointFilter></filter:filter>");

		// the employment ended in 2018 is left out
		assertEquals(1, response.split("<nonVeteranEmployee>", -1).length - 1, response);
		assertEquals(true, response.contains("<patient><requestedNationalId>1098765432V654321</requestedNationalId>"), response);
		assertEquals(true, response.contains("<service>ENGINEERING &amp; FACILITIES</service><occupation>BIOMEDICAL TECHNICIAN"), response);
	}
}
