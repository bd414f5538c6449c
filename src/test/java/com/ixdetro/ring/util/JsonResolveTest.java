/*
 * Feeds JsonResolve hand-written JSON shaped like RingServer's answers, with everything under
 * resp, and checks the parsed models. These are a home page's category, new and hot lists, a ring
 * list under msg, and the hot-search strings. It also pins down the fallbacks: absent fields give
 * empty strings or zero, absent lists give empty lists. Text that is not the expected JSON gives
 * null for a home page and an empty list for the others.
 */
package com.ixdetro.ring.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdetro.ring.model.Category;
import com.ixdetro.ring.model.Home;
import com.ixdetro.ring.model.Ring;

import java.util.Arrays;

import org.junit.Test;

public class JsonResolveTest {

	@Test
	public void homeReadsCategoriesNewAndHot() {
		Home home = JsonResolve.getHome("{\"resp\":{\"category\":[{\"cid\":\"3\",\"name\":\"搞笑\","
				+ "\"ename\":\"funny\",\"coverid\":\"http://h/c.png\",\"cateurl\":\"http://h/cate?cid=3\"}],"
				+ "\"new\":[{\"id\":\"7\",\"name\":\"a\",\"durl\":\"http://h/a.wav\",\"during\":30,"
				+ "\"size\":512,\"nlisten\":9}],\"hot\":[{\"name\":\"b\"},{\"name\":\"c\"}]}}");
		Category category = home.getCategories().get(0);
		assertEquals("3", category.getCid());
		assertEquals("搞笑", category.getName());
		assertEquals("http://h/c.png", category.getCoverid());
		assertEquals("http://h/cate?cid=3", category.getCateurl());
		Ring ring = home.getNews().get(0);
		// The JSON member id lands in the ring's fid.
		assertEquals("7", ring.getFid());
		assertEquals("http://h/a.wav", ring.getDurl());
		assertEquals("seconds become milliseconds", 30000, ring.getDuring());
		assertEquals(512, ring.getSize());
		// The hot entries carry only a name, which is enough for them to be listed.
		assertEquals(2, home.getHots().size());
		assertEquals("c", home.getHots().get(1).getName());
	}

	@Test
	public void missingFieldsGiveEmptyValues() {
		Ring ring = JsonResolve.getRings("{\"resp\":{\"msg\":[{\"name\":\"x\"}]}}").get(0);
		assertEquals("", ring.getFid());
		assertEquals("", ring.getDurl());
		assertEquals(0, ring.getDuring());
		Home home = JsonResolve.getHome("{\"resp\":{}}");
		assertTrue(home.getCategories().isEmpty() && home.getNews().isEmpty() && home.getHots().isEmpty());
		assertTrue(JsonResolve.getRings("{\"resp\":{}}").isEmpty());
	}

	@Test
	public void badJsonGivesNoData() {
		assertNull(JsonResolve.getHome("<h1>404</h1>"));
		// Valid JSON without resp still gives a null home, while getRings and getHotSearch give
		// empty lists, even for null input.
		assertNull(JsonResolve.getHome("{}"));
		assertTrue(JsonResolve.getRings("<h1>404</h1>").isEmpty());
		assertTrue(JsonResolve.getRings(null).isEmpty());
		assertTrue(JsonResolve.getHotSearch("oops").isEmpty());
	}

	@Test
	public void hotSearchKeepsTheOrder() {
		assertEquals(Arrays.asList("流行", "经典"), JsonResolve.getHotSearch("{\"resp\":[\"流行\",\"经典\"]}"));
	}
}
