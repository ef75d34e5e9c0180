/*
 * One name per database element: tables, routines and foreign keys implement it.
 */
package com.eltefen.dbmsstruct.model;

public interface DbObject {
    String getName();
}
