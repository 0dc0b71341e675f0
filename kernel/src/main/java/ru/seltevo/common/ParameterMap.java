package ru.seltevo.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings as key to value, in the order they were given.
 */
public class ParameterMap
    extends LinkedHashMap<String, String>
{
    public String get( String key, String def )
    {
        String value = get( key );
        return value == null ? def : value;
    }

    public int getInt( String key, int def )
    {
        return Utils.parseInt( get( key ), def );
    }

    /**
     * Keys prefix + n [+ "." + rest], grouped by the number n: "attrset.3.title=A" gives 3 -> {title=A}, and
     * "error.message.code.3=B" gives 3 -> {""=B}. Keys whose n is no number are left out.
     */
    public Map<Integer, ParameterMap> subIndexed( String prefix )
    {
        Map<Integer, ParameterMap> result = new TreeMap<Integer, ParameterMap>();
        for( Map.Entry<String, String> e : entrySet() )
        {
            if( !e.getKey().startsWith( prefix ) )
                continue;
            String rest = e.getKey().substring( prefix.length() );
            int dot = rest.indexOf( '.' );
            String index = dot < 0 ? rest : rest.substring( 0, dot );
            if( !index.matches( "\\d+" ) )
                continue;
            result.computeIfAbsent( Integer.valueOf( index ), k -> new ParameterMap() )
                  .put( dot < 0 ? "" : rest.substring( dot + 1 ), e.getValue() );
        }
        return result;
    }

    /**
     * The objects prefix + n + "." + field, by n, each with its fields and "id" = n.
     */
    public List<Map<String, String>> parseObjects( String prefix )
    {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for( Map.Entry<Integer, ParameterMap> e : subIndexed( prefix ).entrySet() )
        {
            ParameterMap object = new ParameterMap();
            object.put( "id", String.valueOf( e.getKey() ) );
            object.putAll( e.getValue() );
            result.add( object );
        }
        return result;
    }

    /**
     * The keys that start with the prefix, without it, to their values: "realm.x=1" gives x -> 1.
     */
    public Map<String, String> getHashValuesWithPrefix( String prefix )
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for( Map.Entry<String, String> e : entrySet() )
        {
            if( e.getKey().startsWith( prefix ) )
                result.put( e.getKey().substring( prefix.length() ), e.getValue() );
        }
        return result;
    }
}
