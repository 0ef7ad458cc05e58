/*
 * Picks one AdInfo from a list by a selection mode. In PRIORITY mode it takes the earliest entry
 * with the highest priority; in WEIGHT mode it draws at random in proportion to each entry's
 * weight; any other mode takes the first element. The list and mode come from the constructor and
 * can be replaced through the protected setters. A null or empty list always gives null. nextInt,
 * getPriority and getWeight are protected hooks that the selection steps call.
 */
package com.dalvevan.beluga.model.info;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Selector for selecting a AdInfo from an ArrayList.
 * Different modes support different selection algorithms:
 * 1 first item, 2 highest priority, 3 random by weight.
 */

public class AdInfoSelector {
	    
    /**
     * Used for null entries; a weight of 0 means a null entry can never be drawn in weight mode.
     */
    protected static final int DEFAULT_WEIGHT = 0;
	protected static final int DEFAULT_PRIORITY = 0;
	protected static final int DEFAULT_ADINFO_INDEX = 0;
    
    private ArrayList adInfoList = null;
    private int selectionMode = 1;
    
    public AdInfoSelector(ArrayList list, int selectMode){
    	this.adInfoList = list;
    	this.selectionMode = selectMode;
    }
    
    protected void setSelectionMode(int selectMode){
    	this.selectionMode  = selectMode;
    	LogHelper.d("select mode : " + selectionMode);
    }
    
    protected void setList(ArrayList list){
    	this.adInfoList = list;
    }

    public AdInfo selectAdInfo(){ 
    	
    	AdInfo adInfo = null;
    	
    	if(adInfoList != null && adInfoList.size() > 0){
    		
    		switch(selectionMode){
    			case Model.SelectionMode.PRIORITY: {
    				adInfo = selectByPriority();
    				break;
    			}
    			case Model.SelectionMode.WEIGHT: {
    				adInfo = selectByWeight();
    				break;
    			}
    			// Mode 1 and any unrecognized mode return element 0 as is, even if it is null.
    			case 1 :
    			default: {
    				adInfo = (AdInfo)adInfoList.get(0);
    				break;
    			}
    		}
    	}
    	
        return adInfo;
    }
    
    /**
     * Sums the weights, draws r in [0, total), then walks cumulative intervals [sum, sum+weight)
     * to find the entry holding r. Example: weights [2,0,3] give total 5; r of 0 or 1 picks index
     * 0, r of 2 to 4 picks index 2, and index 1's interval [2,2) is empty.
     */
    private AdInfo selectByWeight(){

    	LogHelper.d("setlect by weight .");
    	AdInfo adInfo = null;
    	
    	if(adInfoList != null && adInfoList.size() > 0){
    		
	    	
	    	int totalWeight = 0;

	    	int[] indexWeight = getAdInfoWeightList(adInfoList);
	    	if (indexWeight != null && indexWeight.length > 0){
	    		for(int weight : indexWeight){
	    			totalWeight += weight; 
	    		}
			}
	    	
	    	// A total of zero makes nextInt return -1, so no entry is chosen and null is returned.
	    	int totalSplitWeight  =  nextInt(totalWeight);	

	    	if(totalSplitWeight != -1){
	    		int index = DEFAULT_ADINFO_INDEX;
	    		int weightSum = 0;
	    		for( int j = 0; j < indexWeight.length; j++){
	    			int weight = indexWeight[j];
	    			if(totalSplitWeight >= weightSum && totalSplitWeight < (weightSum + weight) ){
	    				index = j;
	    				break;
	    			}
	    			weightSum += weight;		
	    		} 	
	    		LogHelper.d("select index : " + index);
	    		adInfo = (AdInfo) adInfoList.get(index);
    		}
    	}
    	
    	return adInfo;
    }
    
    /**
     * The strict > keeps the first of equal priorities; for priorities [3,5,5] index 1 wins. Null
     * entries are skipped. If no priority exceeds -1, index stays 0.
     */
    private AdInfo selectByPriority(){
    	LogHelper.d("setlect by priority .");
    	AdInfo adInfo = null;
    	
    	
    	if(adInfoList != null && adInfoList.size() > 0){
    		
	    	int maxPriority = -1;
	    	int index = 0;
	    	
	    	int size = adInfoList.size();
	    	LogHelper.d("size : " + size);
	    	
	    	for(int i = 0; i < size; i++){    	
	    		AdInfo temp = (AdInfo) adInfoList.get(i);
	    		if(temp != null) {
	    			int priority = getPriority(temp);
	    			LogHelper.d("index : " + i + " , priority : " + priority);
	    			
	    			if(priority > maxPriority){
	    				maxPriority = priority;
	    				index = i;
	    			}
	    		}
	    	}
	    	
	    	LogHelper.d("select index : " + index);
	    	adInfo =  (AdInfo)adInfoList.get(index);
    	}
    	
    	return adInfo;
    }
    
    /**
     * -1 marks a zero total for selectByWeight. A new Random is created on each call.
     */
    protected int nextInt(int totalWeight){
    	return totalWeight != 0 ?  new Random().nextInt(totalWeight) : -1;
    }
    
    protected int getPriority(AdInfo adInfo){
    	return adInfo != null ? adInfo.getPriority() : DEFAULT_PRIORITY;    
    }
    
    protected int getWeight(AdInfo adInfo){
    	return adInfo != null ? adInfo.getWeight() : DEFAULT_WEIGHT;
    }
      
    /**
     * Builds a weight array parallel to the list, so the indices in selectByWeight map straight
     * back to list positions.
     */
    private int[] getAdInfoWeightList(List<AdInfo> list){
		int[] resultList = null;
		if(list != null && list.size() > 0){
			
			resultList = new int[list.size()];
			// weight of each item, in list order
			for(int i = 0; i < list.size(); i++){
				AdInfo incomingAdInfo = list.get(i);
				if(incomingAdInfo != null){
					resultList[i] = getWeight(incomingAdInfo);
				}else{
					resultList[i] = DEFAULT_WEIGHT;
				}
			}
		}
		return resultList;
	}

	
}
