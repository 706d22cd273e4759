package com.bririrex.data.extra;

import com.bririrex.xiaokebao.MyApplication;

public class DensityUtils {
  
  /** 
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
   */  
  public static int dp2px(float dpValue) {  
      // Adding 0.5 before the cast rounds to the nearest pixel for positive input. For example,
      // 3dp at density 1.5 gives 4.5 + 0.5 = 5px. Negative values are truncated toward zero
      // instead.
      return (int) (dpValue * MyApplication.screenDensity + 0.5f);  
  }  
  
  /** 
   * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
   */  
  public static int px2dip(float pxValue) {  
      return (int) (pxValue / MyApplication.screenDensity + 0.5f);  
  }  
  
  /** 
   * 根据手机的分辨率从 sp 的单位 转成为 px(像素) 
   */  
  public static int sp2px(float spValue) {  
      return (int) (spValue * MyApplication.scaledScreenDensity + 0.5f);  
  }  
  
  /** 
   * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
   */  
  public static int px2sp(float pxValue) {  
      return (int) (pxValue / MyApplication.scaledScreenDensity + 0.5f);  
  }  
}
