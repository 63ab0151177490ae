/*
 * String-to-string parameter map: create() and with() allow chained building such as
 * create().with("title","x"), and remove ignores a null key and returns null.
 */
package action;

import java.util.HashMap;
import java.util.Map;

public class ParamMap extends HashMap<String,String> {


    public ParamMap() {
        super();
    }

    public ParamMap(Map<? extends String, ? extends String> m) {
        super(m);
    }

    public static ParamMap create(){
        return new ParamMap();
    }

    public ParamMap with(String key,String value){
        put(key,value);
        return this;
    }

    @Override
    public String remove(Object key) {
        return key!=null ? super.remove(key) : null;
    }
}
