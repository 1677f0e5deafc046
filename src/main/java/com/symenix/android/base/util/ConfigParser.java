/*
 * Reads a raw XML resource into a list of entries, each with an integer id, a default value and an
 * optional map of per-environment values. parse opens the resource and moves to the root tag.
 * parseConfiguration checks that the root is named selectedConfig and walks the rest of the
 * document. For each configuration element, readConfigurationTag reads its attributes and
 * readConfigurationEntry collects its env children. Elements with any other name are passed over,
 * contents included, by skip.
 */
package com.symenix.android.base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigParser {
	// We don't use namespaces
	private final String mNs = null;

	// Tags and attributes
	private final String CONFIG_TAG = "configuration";
	private final String ENV_TAG = "env";
	private final String ID_ATTRIB = "id";
	private final String NAME_ATTRIB = "name";
	private final String DEFAULT_VALUE_ATTRIB = "default_value";
	private final String VALUE_ATTRIB = "value";

	/**
	 * id comes from the id attribute and defaultValue from default_value (null if absent);
	 * envEntries maps env name to value and stays null when there are no env children.
	 */
	public class ConfigEntry {
    public int id;
    public String defaultValue;
    public Map<String, String> envEntries;
  }
	
  public ConfigParser()
  {
  }

  public List<ConfigEntry> parse( Context context, 
                                  int xmlResource, 
                                  String selectedConfig ) 
      throws XmlPullParserException, IOException 
  {
    InputStream is = context.getResources().openRawResource( xmlResource );
    
    
    XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
    
    XmlPullParser parser = xppf.newPullParser();
    
    // The stream is always decoded as UTF-8.
    parser.setInput( is, "UTF-8" );
    
    // Moves past the prolog and whitespace so the parser sits on the root start tag that
    // parseConfiguration requires.
    parser.nextTag();    
    
    List<ConfigEntry> entries = parseConfiguration( parser, selectedConfig );
    
    return entries;
  }

  private List<ConfigEntry> parseConfiguration( 
      XmlPullParser parser, 
      String selectedConfig ) 
  throws IOException, XmlPullParserException 
  {
    List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
    
    // Fails with XmlPullParserException unless the root is named selectedConfig; a null namespace
    // means any namespace is accepted.
    parser.require(XmlPullParser.START_TAG, mNs, selectedConfig );
    
    // readConfigurationEntry consumes up to its own end tag and skip consumes whole elements, so
    // only configuration elements that are direct children of the root are collected, in document
    // order.
    while ( parser.next() != XmlPullParser.END_DOCUMENT ) 
    {
      if ( parser.getEventType() == XmlPullParser.START_TAG ) 
      {
    	  String entry_name = parser.getName();
    	  if ( entry_name.equals( "configuration" ) )
    	  {
    		  entries.add( readConfigurationEntry( parser ) );    		  
    	  }
    	  else 
    	  {
          skip( parser );
    	  }
      }
    }
    
    return entries;
  }
  
  private ConfigEntry readConfigurationEntry( XmlPullParser parser ) 
	    throws IOException, XmlPullParserException 
  { 
    parser.require(XmlPullParser.START_TAG, mNs, CONFIG_TAG );
    
    // Attributes are read first, while the parser is still on the start tag.
    ConfigEntry entry = readConfigurationTag( parser );
    
    // Keeps advancing until the end tag of this configuration element. End tags with other names,
    // such as the env end tags that readEnvTag leaves unconsumed, let the loop continue. For
    // example, in <configuration id="3"><env name="a" value="x"/></configuration> the env start is
    // read, the env end passes, and the configuration end stops the loop.
    while ( (parser.next() != XmlPullParser.END_TAG) || 
    	    ((parser.getEventType() == XmlPullParser.END_TAG) &&
    	      !(parser.getName().equals( CONFIG_TAG)))) 
    {
      if ( parser.getEventType() == XmlPullParser.START_TAG ) 
      {
      	String entry_name = parser.getName();
      	
      	if ( entry_name.equals( ENV_TAG ))
      	{
          // The map is created on the first env child only, so entries with no env children keep
          // null.
          if ( entry.envEntries == null )
          {
            entry.envEntries = new HashMap<String, String>();
          }
          
          readEnvTag( parser, entry.envEntries );
        }
        else 
        {
          // Non-env children are skipped with everything inside them, so an env nested deeper is
          // ignored.
          skip( parser );
      	}
      }
    }

    return entry;
  }

  private ConfigEntry readConfigurationTag( XmlPullParser parser ) 
      throws IOException, XmlPullParserException 
  { 
    parser.require(XmlPullParser.START_TAG, mNs, CONFIG_TAG );
    
    ConfigEntry entry = new ConfigEntry();
    
    // A missing or non-numeric id makes parseInt throw NumberFormatException, which is unchecked
    // and propagates out of parse.
    entry.id = Integer.parseInt( parser.getAttributeValue( null, ID_ATTRIB ));
    entry.defaultValue = parser.getAttributeValue( null, DEFAULT_VALUE_ATTRIB );
    
    return entry;
  }

  private void readEnvTag( XmlPullParser parser, 
                           Map<String, String> envEntries ) 
      throws IOException, XmlPullParserException 
  { 
    parser.require( XmlPullParser.START_TAG, mNs, ENV_TAG );
    
    // A repeated name overwrites the earlier value; a missing name or value is stored as a null
    // key or value.
    envEntries.put( parser.getAttributeValue( null, NAME_ATTRIB ), 
                    parser.getAttributeValue( null, VALUE_ATTRIB ));
  }

  private void skip(XmlPullParser parser) throws XmlPullParserException, IOException 
  {
    // Must start on a start tag; otherwise IllegalStateException is thrown.
    if (parser.getEventType() != XmlPullParser.START_TAG) 
    {
        throw new IllegalStateException();
    }
    
    // Counts nesting until the element's own end tag. For <a><b/><c>t</c></a> starting on a: b
    // start 2, b end 1, c start 2, text ignored, c end 1, a end 0, leaving the parser on a's end
    // tag.
    int depth = 1;
    
    while (depth != 0) 
    {
      switch ( parser.next() ) 
      {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

}
