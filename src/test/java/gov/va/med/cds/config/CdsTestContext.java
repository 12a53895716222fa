package gov.va.med.cds.config;

import gov.va.med.cds.request.RequestProcessorInterface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's own context, started once for all the tests that go through it, and its command
 * runner.
 */
public final class CdsTestContext
{
	private static ClassPathXmlApplicationContext context;
	private static CdsMain cdsMain;

	private CdsTestContext()
	{
	}

	public static synchronized ClassPathXmlApplicationContext context()
	{
		if (context == null)
		{
			context = new ClassPathXmlApplicationContext(CdsMain.CONTEXT);
			cdsMain = new CdsMain(context.getBean(BeanConstantsInterface.CLINICAL_DATA_SERVICE_SYNCHRONOUS_BEAN_ID,
					RequestProcessorInterface.class));
		}
		return context;
	}

	/**
	 * Runs a command line as the program does.
	 */
	public static String run(String aCommandLine)
	{
		context();
		return cdsMain.run(aCommandLine);
	}

	/**
	 * Runs a command whose last argument is a file holding the given XML.
	 */
	public static String run(String aCommand, String anXml) throws IOException
	{
		Path file = Files.createTempFile("cds", ".xml");
		Files.write(file, anXml.getBytes(StandardCharsets.UTF_8));
		return run(aCommand + " " + file);
	}
}
