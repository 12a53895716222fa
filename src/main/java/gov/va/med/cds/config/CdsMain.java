package gov.va.med.cds.config;

import gov.va.med.cds.request.RequestProcessorInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.dom4j.Document;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts CDS from its Spring context and runs commands, given as arguments or one per line of
 * standard input, printing each answer:
 * read templateId filterId requestId filterFile;
 * create|update|delete|append|createOrUpdate templateId requestId requestFile;
 * jmx beanName attributeOrOperation [argument].
 */
public class CdsMain
{
	/**
	 * The context file loaded from the class path.
	 */
	public static final String CONTEXT = "cdsApplicationContext.xml";
	/**
	 * The domain of the exported MBeans' object names.
	 */
	public static final String JMX_DOMAIN = "gov.va.med.cds:name=";

	private final RequestProcessorInterface requestProcessor;

	public CdsMain(RequestProcessorInterface aRequestProcessor)
	{
		this.requestProcessor = aRequestProcessor;
	}

	public static void main(String[] anArgs) throws Exception
	{
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT))
		{
			CdsMain cdsMain = new CdsMain(context.getBean(BeanConstantsInterface.CLINICAL_DATA_SERVICE_SYNCHRONOUS_BEAN_ID,
					RequestProcessorInterface.class));
			if (anArgs.length > 0)
			{
				System.out.println(cdsMain.run(String.join(" ", anArgs)));
			}
			else
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					String command = line.trim();
					if (command.length() > 0 && !command.startsWith("#"))
					{
						System.out.println(cdsMain.run(command));
					}
				}
			}
		}
	}

	/**
	 * Runs one command line and answers its result as text.
	 * @param aCommandLine the command and its arguments, separated by blanks
	 * @return the response XML, the MBean answer, or a usage message
	 */
	public String run(String aCommandLine)
	{
		String[] words = aCommandLine.split("\\s+");
		try
		{
			String command = words[0];
			if ("read".equals(command) && words.length == 5)
			{
				return asXml(requestProcessor.readClinicalData(words[1], readFile(words[4]), words[2], words[3]));
			}
			if ("jmx".equals(command) && words.length >= 3)
			{
				return jmx(words[1], words[2], words.length > 3 ? words[3] : null);
			}
			if (words.length == 4)
			{
				String request = readFile(words[3]);
				switch (command)
				{
					case "create": return asXml(requestProcessor.createClinicalData(request, words[1], words[2]));
					case "update": return asXml(requestProcessor.updateClinicalData(request, words[1], words[2]));
					case "delete": return asXml(requestProcessor.deleteClinicalData(request, words[1], words[2]));
					case "append": return asXml(requestProcessor.appendClinicalData(request, words[1], words[2]));
					case "createOrUpdate": return asXml(requestProcessor.createOrUpdateClinicalData(request, words[1], words[2]));
					default: break;
				}
			}
		}
		catch (Exception e)
		{
			return "ERROR: " + e;
		}
		return "usage: read templateId filterId requestId filterFile | "
				+ "create|update|delete|append|createOrUpdate templateId requestId requestFile | "
				+ "jmx beanName attributeOrOperation [argument]";
	}

	private static String readFile(String aPath) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(aPath)), StandardCharsets.UTF_8);
	}

	private static String asXml(Document aDocument)
	{
		return (aDocument == null) ? "null" : aDocument.asXML();
	}

	/**
	 * Gets or sets an attribute (set when an argument is given), or invokes an operation with at
	 * most one argument, on an MBean of the platform MBean server.
	 */
	private static String jmx(String aBeanName, String aName, String anArgument) throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = new ObjectName(JMX_DOMAIN + aBeanName);
		for (MBeanAttributeInfo attribute : server.getMBeanInfo(objectName).getAttributes())
		{
			if (attribute.getName().equals(aName))
			{
				if (anArgument != null)
				{
					server.setAttribute(objectName, new Attribute(aName, convert(anArgument, attribute.getType())));
				}
				return String.valueOf(server.getAttribute(objectName, aName));
			}
		}
		for (MBeanOperationInfo operation : server.getMBeanInfo(objectName).getOperations())
		{
			if (operation.getName().equals(aName) && operation.getSignature().length == (anArgument == null ? 0 : 1))
			{
				Object[] params = (anArgument == null) ? new Object[0]
						: new Object[] { convert(anArgument, operation.getSignature()[0].getType()) };
				String[] types = (anArgument == null) ? new String[0]
						: new String[] { operation.getSignature()[0].getType() };
				return String.valueOf(server.invoke(objectName, aName, params, types));
			}
		}
		return "ERROR: no attribute or operation " + aName + " on " + aBeanName;
	}

	private static Object convert(String aValue, String aType)
	{
		switch (aType)
		{
			case "int": case "java.lang.Integer": return Integer.valueOf(aValue);
			case "long": case "java.lang.Long": return Long.valueOf(aValue);
			case "boolean": case "java.lang.Boolean": return Boolean.valueOf(aValue);
			default: return aValue;
		}
	}
}
