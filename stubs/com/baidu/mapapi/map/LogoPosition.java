// Stand-in for the Baidu map SDK, a renderer that can't run here: keeps markers, status and listeners in memory.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom, logoPostionleftTop, logoPostionCenterBottom, logoPostionCenterTop,
    logoPostionRightBottom, logoPostionRightTop
}
