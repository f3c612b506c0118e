/*
 * Maps protobuf enum wrappers to the names of local enum constants by comparing integer codes,
 * scanning each enum's values() in order. Every method returns null for a null wrapper. An
 * unmatched code gives an empty string, except for behaviors, which fall back to
 * DELIVERY_PER_DAYS. Location names are returned as declared, while the other four are
 * upper-cased.
 */
package com.mpaas.cdp.biz.transport;

import com.mpaas.cdp.CdpAdPosition;
import com.mpaas.cdp.CdpBehaviorEum;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.CdpLocalRule;
import com.mpaas.cdp.CdpMultiStyleEum;
import com.mpaas.cdp.pb.SpaceLocalRulePb;
import com.mpaas.cdp.pb.SpaceLocationPb;
import com.mpaas.cdp.pb.SpaceMultiStylePb;
import com.mpaas.cdp.pb.SpaceObjectBehaviorPb;
import com.mpaas.cdp.pb.SpaceObjectTypePb;

public class PBEnumConvertUtil {
	
	public static String getLocation(SpaceLocationPb locationPB) {
		if (locationPB == null) {
			return null;
		}
		int value = locationPB.getValue();
		
		CdpAdPosition[] values = CdpAdPosition.values();
		for (CdpAdPosition position : values) {
			// Location is matched on the public code field, not a getter.
			if (position.code == value) {
				return position.name();
			}
		}
		// An unknown code gives an empty string, distinct from the null returned for a missing
		// wrapper.
		return "";
	}

	public static String getMultiStyle(SpaceMultiStylePb spaceMultiStylePB) {
		if (spaceMultiStylePB == null) {
			return null;
		}
		int value = spaceMultiStylePB.getValue();
		for (CdpMultiStyleEum cdpMultiStyleEum : CdpMultiStyleEum.values()) {
			if (value == cdpMultiStyleEum.getValue()) {
				return cdpMultiStyleEum.name().toUpperCase();
			}
		}
		return "";
	}

	public static String getRuleType(SpaceLocalRulePb spaceLocalRulePB) {
		if (spaceLocalRulePB == null) {
			return null;
		}
		int value = spaceLocalRulePB.getValue();
		for (CdpLocalRule cdpLocalRule : CdpLocalRule.values()) {
			if (cdpLocalRule.getValue() == value) {
				return cdpLocalRule.name().toUpperCase();
			}
		}
		return "";
	}

	public static String getContentType(SpaceObjectTypePb spaceObjectTypePB) {
		if (spaceObjectTypePB == null) {
			return null;
		}
		int value = spaceObjectTypePB.getValue();
		for (CdpContentEum cdpContentEum : CdpContentEum.values()) {
			if (value == cdpContentEum.getValue()) {
				return cdpContentEum.name().toUpperCase();
			}
		}
		return "";
	}

	public static String getSpaceObjectBehavior(SpaceObjectBehaviorPb spaceObjectBehaviorPB) {
		if (spaceObjectBehaviorPB == null) {
			return null;
		}
		for (CdpBehaviorEum cdpBehaviorEum : CdpBehaviorEum.values()) {
			if (spaceObjectBehaviorPB.getValue() == cdpBehaviorEum.getValue()) {
				return cdpBehaviorEum.name().toUpperCase();
			}
		}
		// An unknown behavior code becomes the upper-cased DELIVERY_PER_DAYS name, so this method
		// never returns an empty string.
		return CdpBehaviorEum.DELIVERY_PER_DAYS.name().toUpperCase();

	}
}
