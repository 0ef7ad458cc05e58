/*
 * Picks one AdInfo from a list according to the selection mode. Priority mode returns the first
 * entry with the highest priority. Weight mode draws a random entry with probability proportional
 * to its weight. Any other mode returns the first element. A null or empty list gives null in
 * every mode.
 */
package com.lorviren.ad;

import com.lorviren.util.LogHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Ad info Selector class implements selection logic. 
 * 1、no selection, 
 * 2、select by priority. 
 * 3、select by weight.
 * 
 * Implemented by Weight(权重)and Priority(优先级)
 * 
 * @param <T>
 */
class AdInfoSelector<T extends AdInfo> {

	// 默认权重选择
	protected static final int	DEFAULT_WEIGHT		= 0;
	// 默认优先级数值
	protected static final int	DEFAULT_PRIORITY	= 0;
	protected static final int	DEFAULT_ADINFO_INDEX = 0;

	private ArrayList<T> list = null;
	private int selectionMode = 1;

	AdInfoSelector(ArrayList<T> infos, int mode) {
		list = infos;
		selectionMode = mode;
	}

	protected void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
		LogHelper.d("select mode : " + selectionMode);
	}

	protected void setList(ArrayList<T> list) {
		this.list = list;
	}

	/**
	 * 选择广告信息，使用权重或者优先级选择机制。
	 * 
	 * @return
	 */
	T selectAdInfo() {
		T adInfo = null;

		 if (list != null && list.size() > 0) {
			 switch (selectionMode) {
			 case Model.SelectionMode.PRIORITY:
				 adInfo = selectByPriority();
				 break;
			 case Model.SelectionMode.WEIGHT:
				 adInfo = selectByWeight();
				 break;
			default:
				adInfo = list.get(DEFAULT_ADINFO_INDEX);
				break;
			 }
		 }
		return adInfo;
	}

	private T selectByPriority() {
		LogHelper.d("setlect by priority .");
		if (list != null && list.size() > 0) {
			// 优先级值
			int priority, max_priority = -1;
			// 要选择的
			int index = -1;
			// If every entry is null or below priority 0, index 0 is returned, which may itself be
			// null.
			int select_index = DEFAULT_ADINFO_INDEX;

			int len = list.size();

			LogHelper.d("size : " + len);

			for (index = 0; index < len; index++) {
				T adInfo = list.get(index);
				if (adInfo != null) {
					priority = getPriority(adInfo);

					LogHelper.d("index : " + index + " , priority : " + priority);
					if (priority > max_priority) {
						max_priority = priority;
						select_index = index;
					}
				}
			}

			LogHelper.d("select index : " + select_index);
			return list.get(select_index);
		}

		return null;
	}

	private T selectByWeight() {
		LogHelper.d("setlect by weight .");
		T result = null;

		if (list != null && list.size() > 0) {
			// 权重数组
			int[] weights = getWeightsArray();
			// 总权重
			int total = getTotalWeight(weights);

			// A total weight of 0 makes nextInt return -1, and the method then returns null.
			int random = nextInt(total);

			if (random != -1) {
				int flag = 0;
				int select_index = DEFAULT_ADINFO_INDEX;
				// Each entry owns the range [flag, flag + weight). Weights [1, 3, 2] give ranges
				// [0,1), [1,4) and [4,6), so a draw of 4 selects index 2. Entries with weight 0,
				// nulls included, get an empty range and are never picked.
				for (int i = 0; i < weights.length; i++) {
					int weight = weights[i];
					if (flag <= random && random < flag + weight) {
						select_index = i;
						break;
					} else {
						flag += weight;
					}
				}
				LogHelper.d("select index : " + select_index);
				result = list.get(select_index);
			}

		}

		return result;
	}

	/**
	 * 返回[0, max)内的随机数，max为0时返回-1。单独成方法，便于子类覆盖。
	 * 
	 * @param max
	 * @return
	 */
	protected int nextInt(int max) {
		// -1 is the sentinel selectByWeight checks. A positive max goes to Random.nextInt.
		if (max == 0) {
			max = -1;
		} else {
			Random rand = new Random();
			max = rand.nextInt(max);
		}
		return max;
	}

	/**
	 * 获取广告信息列表中，权重数组
	 * 
	 * @return
	 */
	private int[] getWeightsArray() {
		int[] result = null;

		if (null != list && list.size() > 0) {
			result = new int[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// Array indices match list indices, which the selection loop relies on.
				result[i] = getWeight(list.get(i));
			}
		}
		return result;
	}

	/**
	 * 获得权重总值。
	 * 
	 * @param weights
	 * @return
	 */
	private int getTotalWeight(int[] weights) {
		int result = 0;
		if (weights != null && weights.length > 0) {
			int N = weights.length;
			for (int i = 0; i < N; i++) {
				result += weights[i];
			}
		}

		return result;
	}

	protected int getPriority(T info) {
		// Null entries count as priority 0 and weight 0.
		return info != null ? info.getPriority() : DEFAULT_PRIORITY;
	}

	protected int getWeight(T info) {
		return info != null ? info.getWeight() : DEFAULT_WEIGHT;
	}

}
