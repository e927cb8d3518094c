package org.belnofen.stone.soup.mjdb.data.persistence;

/**
 * Marks a class that loads a Table from a store, such as CsvToTable.
 */
public interface Persistence
{
}
