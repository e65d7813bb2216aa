package com.lanlerel.TWDPinball;

import static org.junit.Assert.assertEquals;

import com.lanlerel.Engine;

import host.ShadowJniLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startRegistersEverything()
	{
		MainActivity game = Engine.startGame();
		assertEquals("[onResume()]", ShadowJniLib.calls().toString());
		assertEquals("Pinball", game.GetSimpleName(game));
	}
}
