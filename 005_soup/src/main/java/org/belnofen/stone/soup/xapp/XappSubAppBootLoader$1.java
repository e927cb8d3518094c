package org.belnofen.stone.soup.xapp;

/**
 * Has no members and is not referred to by the other classes shown.
 */
class XappSubAppBootLoader$1// Synthetic class
{
}
