/*
 * Stand-in for BEA Jolt's Result (bea.jolt.pool), which no registry serves: the answer of a
 * Tuxedo service called through a session pool, its fields kept as in DataSet.
 */
package bea.jolt.pool;

public class Result extends DataSet {
}
