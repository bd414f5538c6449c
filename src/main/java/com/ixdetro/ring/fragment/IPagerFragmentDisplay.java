/*
 * Display hook. CategoryFragment implements it to load its cover images.
 */
package com.ixdetro.ring.fragment;

public interface IPagerFragmentDisplay {
    public void onDisPlay();
}
