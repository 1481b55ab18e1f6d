package com.Calvibex.parentApp.entrys;

/**
 * 过敏记录
 */
public class Alleray {
}
