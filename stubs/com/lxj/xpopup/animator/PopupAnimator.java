// Stand-in for XPopup's com.lxj.xpopup.animator.PopupAnimator (XPopup is not served here): only the
// type the popups' getPopupAnimator() returns; this stand-in shows popups without animation.
package com.lxj.xpopup.animator;

public abstract class PopupAnimator {
}
