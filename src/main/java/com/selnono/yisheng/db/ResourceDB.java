/*
 * Declares ResourceDB, an empty class with no fields or methods.
 */
package com.selnono.yisheng.db;

public class ResourceDB {
}
