/*
 * Specifies how ParameterMap reads a filter's parameter element. Children of otherQueryParameters
 * become QueryParameter entries keyed by name. Children of nonQueryParameters become plain
 * name-to-text pairs. A null element, or a root of any other name, leaves both maps empty. Each
 * case parses literal XML and builds the map from its root.
 */
package gov.va.med.cds.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class ParameterMapTest
{
	private static ParameterMap parse(String anXml) throws Exception
	{
		return new ParameterMap(DocumentHelper.parseText(anXml).getRootElement());
	}

	/**
	 * Unchecked cast: a parameter that has child elements holds a map as its value.
	 */
	private static Map<String, Object> mapValue(QueryParameter<?> aParameter)
	{
		return (Map<String, Object>) aParameter.getValue();
	}

	@Test
	void queryParametersTakeNameFromAttributeOrElementAndTypeDefaultsToString() throws Exception
	{
		// The name comes from the name attribute when there is one, otherwise from the element
		// name, so the element p is stored only as alpha. Text is trimmed, so " 5 " becomes "5".
		// The type defaults to "string", and an empty element gives "".
		ParameterMap map = parse("<otherQueryParameters><zeta> 5 </zeta><p name='alpha' type='int'>7</p><mid/></otherQueryParameters>");
		// Names keep document order: zeta, alpha, mid.
		assertEquals(List.of("zeta", "alpha", "mid"), List.copyOf(map.getFilterParameterNames()));
		QueryParameter<?> zeta = map.getParameterValue("zeta");
		assertEquals("zeta", zeta.getName());
		assertEquals("5", zeta.getValue());
		assertEquals("string", zeta.getType());
		assertEquals("7", map.getParameterValue("alpha").getValue());
		assertEquals("int", map.getParameterValue("alpha").getType());
		assertEquals("", map.getParameterValue("mid").getValue());
		assertNull(map.getParameterValue("p"));
		assertTrue(map.getNonQueryParameterMap().isEmpty());
		// a fresh set on each call: changing it leaves the stored names alone
		map.getFilterParameterNames().clear();
		assertEquals(3, map.getFilterParameterNames().size());
	}

	@Test
	void repeatedNamesBecomeOneListAndTheLastTypeWins() throws Exception
	{
		// The name a appears three times, once through an attribute. Its values collect into the
		// list 1, 2, 3 in document order, the last type given ("long") wins, and a keeps the
		// position of its first occurrence.
		ParameterMap map = parse("<otherQueryParameters><a>1</a><b>x</b><a type='int'>2</a><p name='a' type='long'>3</p></otherQueryParameters>");
		assertEquals(List.of("a", "b"), List.copyOf(map.getFilterParameterNames()));
		QueryParameter<?> a = map.getParameterValue("a");
		assertEquals(List.of("1", "2", "3"), a.getValue());
		assertEquals("a", a.getName());
		assertEquals("long", a.getType());
		assertEquals("x", map.getParameterValue("b").getValue());
	}

	@Test
	void childElementsMakeAMapOfPrefixedParametersAndRepeatedMapsAList() throws Exception
	{
		// Child keys are prefixed with the parent name and an underscore, e.g. range_start. The
		// repeated end becomes the list 2002, 2003. The name pair is given twice, once by
		// attribute and once by element, so its value is a list of two child maps in order.
		ParameterMap map = parse("<otherQueryParameters><range type='date'><start> 2001 </start><end>2002</end><end>2003</end></range>"
				+ "<p name='pair'><x>1</x></p><pair><x>2</x></pair></otherQueryParameters>");
		QueryParameter<?> range = map.getParameterValue("range");
		assertEquals("date", range.getType());
		Map<String, Object> children = mapValue(range);
		assertEquals(2, children.size());
		QueryParameter<?> start = (QueryParameter<?>) children.get("range_start");
		assertEquals("range_start", start.getName());
		assertEquals("2001", start.getValue());
		assertEquals(List.of("2002", "2003"), ((QueryParameter<?>) children.get("range_end")).getValue());

		List<?> pairs = (List<?>) map.getParameterValue("pair").getValue();
		assertEquals(2, pairs.size());
		assertEquals("1", ((QueryParameter<?>) ((Map<?, ?>) pairs.get(0)).get("pair_x")).getValue());
		assertEquals("2", ((QueryParameter<?>) ((Map<?, ?>) pairs.get(1)).get("pair_x")).getValue());
	}

	@Test
	void nonQueryParametersKeepTheLastChildTextAndTheLastRepeat() throws Exception
	{
		// For command, the text of the last child is kept after trimming ("second"), and the
		// element's own text "ignored" is dropped. toJson repeats: its last value, false, wins,
		// but the key keeps its first position. An element with no child maps to null.
		ParameterMap map = parse("<nonQueryParameters><p name='command'>ignored<v>first</v><v> second </v></p>"
				+ "<toJson><v>true</v></toJson><empty>text only</empty><toJson><v>false</v></toJson></nonQueryParameters>");
		Map<String, String> nonQuery = map.getNonQueryParameterMap();
		assertEquals(List.of("command", "toJson", "empty"), List.copyOf(nonQuery.keySet()));
		assertEquals("second", nonQuery.get("command"));
		assertEquals("false", nonQuery.get("toJson"));
		assertTrue(nonQuery.containsKey("empty"));
		assertNull(nonQuery.get("empty"));
		assertTrue(map.getFilterParameterNames().isEmpty());
		// Unlike the filter names, the same non-query map is returned on every call.
		assertSame(nonQuery, map.getNonQueryParameterMap());
	}

	@Test
	void nullOrOtherElementLeavesBothMapsEmpty() throws Exception
	{
		// Both a null element and a root named parameters leave both maps empty.
		for (ParameterMap map : new ParameterMap[] { new ParameterMap((Element) null), parse("<parameters><a>1</a></parameters>") })
		{
			assertTrue(map.getFilterParameterNames().isEmpty());
			assertTrue(map.getNonQueryParameterMap().isEmpty());
		}
	}
}
