package com.pridetia.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: Attribute 
 * @Description: an annotation of test case
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Attribute {
	/**
	 * Priority has no default, so every method carrying this annotation must set it.
	 */
	Priority priority();

	SIMType sim_all() default SIMType.DEPENDS;

	SIMType sim1() default SIMType.NONE_OR_ANY;

	SIMType sim2() default SIMType.NONE_OR_ANY;

	SDCard extSD() default SDCard.NONE_OR_ONE;

	/**
	 * only three resource ratio: hvga(normal), wvga(default), fwd; if fwd
	 * enabled, mark NONE for hvga and wvga
	 * 
	 */
	ResType otherRes() default ResType.NONE;

	enum Priority {
		P0, P1, P2, P3
	};

	/**
	 * Dispatcher compares DEPENDS and NONE by name() when building node labels, so renaming
	 * constants changes which labels a test gets.
	 */
	enum SIMType {
		/**
		 * 
		 * test case depends on province which has different SIP of SIM card, so
		 * in different testbed it can run different SIM card combination;
		 */
		DEPENDS, /*
		 * no SIM restriction and suggest single SIM TC pass both SIM card
		 */
		NONE_OR_ANY, NONE, ANY, ANY2G, ANY3G, CM, CU, CT, CM2G, CU2G, CT2G, CM3G, CU3G, CT3G
	};

	enum ResType {
		/* if fwd = none, run all test with hvga|wvga in testbed */
		NONE, FWD
	};

	enum SDCard {
		/* test case wont depend on no_sd or or/card, but up to testbed */
		NONE_OR_ONE, NO_SD, ONE_SD
	}
}
