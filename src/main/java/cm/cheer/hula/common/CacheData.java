/*
 * Process-wide singleton that holds the district list, which DistrictSelectView fills after its
 * first search and reuses for the drop-down picker.
 */
package cm.cheer.hula.common;

import com.amap.api.services.district.DistrictItem;

import java.util.List;

public class CacheData {

    static volatile CacheData defaultInstance = null;
    
    public List<DistrictItem>districtAry = null;   //用于做下拉列表的区域列表
    
    /**
     * Double-checked locking: the volatile field lets a second thread see a fully built instance
     * without taking the lock.
     */
    public static CacheData getInstance() {
           if (defaultInstance == null) {
               synchronized (CacheData.class) {
                   if (defaultInstance == null) {
                	   defaultInstance = new CacheData();
                   }
               }
           }
           return defaultInstance;
    }		
}
