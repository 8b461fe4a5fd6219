/*
 * Subclass of SetNickNameActivity that adds nothing, so it behaves exactly like its parent.
 */
package com.lormevio.xiucheche.information;

public class SetNickNameActivityRepair extends SetNickNameActivity {
}
