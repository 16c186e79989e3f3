/*
 * Process-wide holder for objects handed between screens outside intents. dataObject stays set
 * until clear(), while extraData is read once: getExtraData returns it and resets it to null.
 */
package cm.cheer.hula.common;

public class IntentData {

    static volatile IntentData defaultInstance;

    public Object dataObject = null;
    private Object extraData = null;
    
    public static IntentData getDefault() {
        if (defaultInstance == null) {
            synchronized (IntentData.class) {
                if (defaultInstance == null) {
                    defaultInstance = new IntentData();
                }
            }
        }
        return defaultInstance;
    }
    
    public void clear() {
    	dataObject = null;
    }
    
    public void setExtraData(Object data) {
    	extraData = data;
    }
    public Object getExtraData() {
    	Object tmpData = extraData;
    	extraData = null;
    	return tmpData;
    }
}
