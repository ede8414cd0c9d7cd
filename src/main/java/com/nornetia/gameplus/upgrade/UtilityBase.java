package com.nornetia.gameplus.upgrade;

/**
 * Base class of the upgrade utilities.
 */
public class UtilityBase
{
}
