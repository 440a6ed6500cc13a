package com.belralix.leolibrary.common;

///<summary>The positions of a VIN that a selection step of a vehicle selection query is decoded from.
/// The Leo system hands it to the query with the step.</summary>

public class LeoVINPositions
{
}
