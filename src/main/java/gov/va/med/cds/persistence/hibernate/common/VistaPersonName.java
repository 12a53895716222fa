package gov.va.med.cds.persistence.hibernate.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A VistA person name "FAMILY,GIVEN MIDDLE SUFFIX" split into its parts. A leading courtesy
 * prefix (MR, DR...) and a trailing degree (MD, PHD...) after the comma become prefix and title.
 */
public class VistaPersonName implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Set<String> PREFIXES = new HashSet<String>(Arrays.asList("MR", "MRS", "MS", "MISS", "DR", "REV"));
	private static final Set<String> SUFFIXES = new HashSet<String>(Arrays.asList("JR", "SR", "II", "III", "IV", "VI", "VII", "VIII",
			"IX", "2ND", "3RD", "4TH", "5TH"));
	private static final Set<String> TITLES = new HashSet<String>(Arrays.asList("MD", "DO", "DDS", "DMD", "PHD", "RN", "NP", "PA",
			"RPH", "PHARMD", "OD", "DPM"));

	private String family;
	private String given;
	private String middle;
	private String suffix;
	private String prefix;
	private String title;

	/**
	 * Parses the name: the text before the first comma is the family name; after it, the first
	 * word is the given name, the words between are the middle name and a last word that is a
	 * known suffix is the suffix. For example "SMITH,JOHN PAUL JR" gives SMITH, JOHN, PAUL, JR.
	 */
	public VistaPersonName(String aVistaName)
	{
		String name = aVistaName.trim();
		int commaIndex = name.indexOf(',');
		family = (commaIndex < 0 ? name : name.substring(0, commaIndex)).trim();
		String rest = (commaIndex < 0) ? "" : name.substring(commaIndex + 1).trim();

		List<String> words = new ArrayList<String>();
		if (rest.length() > 0)
		{
			words.addAll(Arrays.asList(rest.split("\\s+")));
		}
		if (words.size() > 1 && PREFIXES.contains(bare(words.get(0))))
		{
			prefix = words.remove(0);
		}
		if (words.size() > 1 && TITLES.contains(bare(words.get(words.size() - 1))))
		{
			title = words.remove(words.size() - 1);
		}
		if (words.size() > 1 && SUFFIXES.contains(bare(words.get(words.size() - 1))))
		{
			suffix = words.remove(words.size() - 1);
		}
		if (!words.isEmpty())
		{
			given = words.remove(0);
		}
		if (!words.isEmpty())
		{
			middle = String.join(" ", words);
		}
	}

	/**
	 * Upper-cased word without periods, for the prefix, suffix and title look-ups ("Jr." is JR).
	 */
	private static String bare(String aWord)
	{
		return aWord.replace(".", "").toUpperCase();
	}

	/**
	 * @return true if at least one part of the name has text.
	 */
	public boolean hasNameComponents()
	{
		for (String component : new String[] { family, given, middle, suffix, prefix, title })
		{
			if (component != null && component.length() != 0)
			{
				return true;
			}
		}
		return false;
	}

	public String getFamily()
	{
		return family;
	}

	public String getGiven()
	{
		return given;
	}

	public String getMiddle()
	{
		return middle;
	}

	public String getSuffix()
	{
		return suffix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getTitle()
	{
		return title;
	}
}
