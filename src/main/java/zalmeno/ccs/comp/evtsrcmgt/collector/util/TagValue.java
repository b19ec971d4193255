/*
 * Holds a tag's string value together with a type code and a constant flag; clear resets the value
 * according to that type.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

public class TagValue 
{
	private static final String DEFAULT_INT = "0";

	// Possible values for the keyword _type
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_FLOAT = 3;
	
	private String value;
	private boolean _isConstant;
	/**
	 * One of the TYPE_ codes, set only by the constructor.
	 */
	private int _type;
	
	public TagValue(String val, int type)
	{
		value = val;	
		_isConstant = false;
		_type = type;
	}

	public String getValue()
	{
		return value;
	}
	
	public boolean isConstant()
	{
		return _isConstant;
	}
	
	public void makeConstant()
	{
		_isConstant = true;
	}

	public void clear() 
	{
		// Only TYPE_INT resets to "0"; string, float and unknown types reset to the empty string,
		// and the constant flag is left as it is.
		if (_type == TYPE_INT)
		{
			value = DEFAULT_INT;
		}
		else
		{
			value = "";
		}
	}
}
