package gov.va.med.cds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import gov.va.med.cds.filter.EntryFilterInterface;

class TimeoutUtilTest
{
	private static final Map<String, String> TIMEOUTS = new HashMap<String, String>();
	static
	{
		TIMEOUTS.put(TimeoutUtil.UPPER_LIMIT_TIMEOUT, "30000");
		TIMEOUTS.put("LowTemplate-ClinicalReminder", "20000");
		TIMEOUTS.put("HighTemplate-ClinicalReminder", "40000");
	}

	private static Long timeout(String aTemplateId, Long aRequestedTimeout)
	{
		EntryFilterInterface filter = (EntryFilterInterface) Proxy.newProxyInstance(EntryFilterInterface.class.getClassLoader(),
				new Class<?>[] { EntryFilterInterface.class }, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getTemplateId": return aTemplateId;
						case "getDomainEntryPoint": return "ClinicalReminder";
						case "getTimeout": return aRequestedTimeout;
						default: throw new UnsupportedOperationException(method.getName());
					}
				});
		return TimeoutUtil.processTimeout(TIMEOUTS, filter, "CDS");
	}

	@Test
	void requestedTimeoutIsUsedUpToTheUpperLimitAndTemplateConfigurationIsThenIgnored()
	{
		assertEquals(10000L, timeout("HighTemplate", 10000L));
		assertEquals(30000L, timeout("LowTemplate", 30000L));
		assertEquals(30000L, timeout("LowTemplate", 45000L));
	}

	@Test
	void withoutRequestTheTemplateEntryPointTimeoutIsUsedUpToTheUpperLimit()
	{
		assertEquals(20000L, timeout("LowTemplate", null));
		assertEquals(30000L, timeout("HighTemplate", null));
		assertEquals(30000L, timeout("UnconfiguredTemplate", null));
	}
}
