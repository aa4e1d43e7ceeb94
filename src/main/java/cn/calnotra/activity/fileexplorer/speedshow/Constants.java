/*
 * Timing intervals, in milliseconds, for the floating upload window.
 */
package cn.calnotra.activity.fileexplorer.speedshow;

public interface Constants {
    
    /**
     * 文件传输管理
     */
    
    long TIME_SPAN =500L;//后台定时器的执行间隔
    
    long CHANGE_DELAY=200;  //window间切换的执行延迟
}
