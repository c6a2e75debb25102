package com.solletia.player.core.p2p.service;

/** What the P2P engine starts with: the local HTTP port the player streams from. */
public class P2pInitParam
{
  public int httpPort;
}
