// Stand-in for the security SDK's hidden-mark component, written from its callers (see
// SecurityGuardManager for how the mark is hidden).
package com.alibaba.wireless.security.open.misc;

import com.alibaba.wireless.security.open.SecException;

import java.util.HashMap;

public interface ISecurityMarkComponent {
    /** {"Bitmap", "id": byte[], "config": byte[]} to {"Bitmap": the marked copy, "quality": Integer}. */
    HashMap encrypt(HashMap data) throws SecException;

    /** {"Bitmap", "config": byte[]} to {"id": byte[], "threshold": Float}; no "id" when the image holds no mark. */
    HashMap decrypt(HashMap data) throws SecException;
}
