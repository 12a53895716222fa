package gov.va.med.cds.filter;

/**
 * One query parameter of a filter: its name, its value (text, list or map of parameters) and the
 * type named by the filter (default "string").
 */
public class QueryParameter<T>
{
	private String name;
	private T value;
	private String type;

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		this.name = aName;
	}

	public T getValue()
	{
		return value;
	}

	public void setValue(T aValue)
	{
		this.value = aValue;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String aType)
	{
		this.type = aType;
	}
}
