package com.lanlerel.ZenPinball;

/**
 * The object MainActivity creates as its ID.
 */
public class id
{
}
