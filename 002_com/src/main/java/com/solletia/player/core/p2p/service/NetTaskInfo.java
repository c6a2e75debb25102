package com.solletia.player.core.p2p.service;

/** A P2P task as the engine reports it: its hash, sizes and current download rate (bytes/s). */
public class NetTaskInfo
{
  public String hash;
  public long fileSize;
  public long downloadSize;
  public int downloadrate;
}
