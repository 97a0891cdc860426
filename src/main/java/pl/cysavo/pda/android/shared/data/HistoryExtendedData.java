/*
 * Builds the history of one object over a time window, entirely inside the constructor.
 * Record-level exceeds are turned into events unless a reported event already covers them, and are
 * merged with the reported events. Records and events are then spread over per-track wrappers,
 * sub-tracks are nested under merged traces, and optimal route data from shipment items is
 * attached to the trace that precedes each shipment realization. The getters return what the
 * constructor built, except getRecs, which builds a fresh deduplicated record list from the stored
 * track sections on every call.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.CalcRecStateFeatures;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.model.TrackSection;

public class HistoryExtendedData
{
  private ClientObjDataExtended obj;
  private DateTime startTime;
  private DateTime stopTime;

  /**
   * Wrappers built by getTracks from the main track list, sorted by time once the constructor has
   * finished.
   */
  private ArrayList<ClientTrackDataExtended> tracks;
  private ArrayList<TrackSection> trackSections;
  private ArrayList<ClientSimpleEventData> events;
  private ArrayList<AreaRuleData> areas;
  private SummaryRow summaryRow;
  private DrivingStyleData drivingStyleData;

  public ArrayList<ClientTrackDataExtended> getSubTracks()
  {
    return subTracks;
  }

  /**
   * Wrappers for the separate sub-track list; any of them nested under a merged trace also appears
   * in that trace's subTracks, with parent set to it.
   */
  private ArrayList<ClientTrackDataExtended> subTracks;

  public HistoryExtendedData(
      Context context,
      ClientObjDataExtended obj,
      DateTime startTime,
      DateTime stopTime,
      ArrayList<ClientTrackData> tracks,
      ArrayList<ClientTrackData> subTracks,
      ArrayList<TrackSection> trackSections,
      ArrayList<ClientSimpleEventData> events,
      ArrayList<AreaRuleData> areas,
      ArrayList<ShipmentItem> shipmentItems,
      SummaryRow summaryRow,
      DrivingStyleData drivingStyleData)
  {
    this.obj = obj;
    this.startTime = startTime;
    this.stopTime = stopTime;

    // exceeds
    int exceedCount = 0;
    int multiExceedCount = 0;
    // Keyed by RecId, so a record that appears in several track sections produces at most one
    // synthesized exceed event.
    HashMap<Long, ClientSimpleEventData> eventsFromExceedsMap = new HashMap<>();
    // Groups the incoming events by StartRecId, so each exceeding record can be checked against
    // events already reported for it.
    HashMap<Long, ArrayList<ClientSimpleEventData>> eventsMap = new HashMap<>();

    if (events != null)
    {
      for (ClientSimpleEventData eventData : events)
      {
        if (!eventsMap.containsKey(eventData.StartRecId))
          eventsMap.put(eventData.StartRecId, new ArrayList<ClientSimpleEventData>());

        eventsMap.get(eventData.StartRecId).add(eventData);
      }
    }


    if (trackSections != null)
    {
      for (TrackSection trackSection : trackSections)
      {
        for (BravaRaData recData : trackSection.recs)
        {
          if (recData.isExceed())
          {
            if (!eventsFromExceedsMap.containsKey(recData.RecId))
            {
              if (recData.isMultiExceed())
                multiExceedCount++;

              exceedCount++;

              // With no reported event at this record, the exceed becomes an event directly.
              // Otherwise each reported event disables the matching calculated feature on the
              // record, which permanently changes recData, so the same kind of exceed is not
              // reported twice.
              if (!eventsMap.containsKey(recData.RecId))
                eventsFromExceedsMap.put(recData.RecId, recData.createExceedData(context));
              else
              {
                for (ClientSimpleEventData clientSimpleEventData : eventsMap.get(recData.RecId))
                {
                  clearRecStateFeature(recData, clientSimpleEventData);
                }

                // Checked again because clearing may have disabled every feature that made the
                // record exceed; only an exceed that remains yields an extra event.
                if (recData.isExceed())
                {
                  Log.i("HistoryExtendedData", "rec is still exceed, recId: " + recData.RecId);
                  eventsFromExceedsMap.put(recData.RecId, recData.createExceedData(context));
                }
              }
            }
          }
        }
      }
    }

    Log.i("HistoryExtendedData", "exceeds count: " + exceedCount);
    Log.i("HistoryExtendedData", "multiExceedsCount count: " + multiExceedCount);

    // add exceeds
    if (events == null)
      events = new ArrayList<ClientSimpleEventData>(eventsFromExceedsMap.values());
    else
      events.addAll(eventsFromExceedsMap.values());

    // Sorted chronologically so that getTracks assigns events and later stores lists in time
    // order.
    Collections.sort(events, new Comparator<ClientSimpleEventData>()
    {
      @Override
      public int compare(ClientSimpleEventData lhs, ClientSimpleEventData rhs)
      {
        return lhs.StartTime.compareTo(rhs.StartTime);
      }
    });


    // Keyed by ShipmentItemId; when an id is duplicated, the later item overwrites the earlier
    // one.
    HashMap<Integer, ShipmentItem> shipmentItemMap = new HashMap<Integer, ShipmentItem>();
    if (shipmentItems != null)
    {
      for (ShipmentItem shipmentItem : shipmentItems)
      {
        shipmentItemMap.put(shipmentItem.ShipmentItemId, shipmentItem);
      }
    }

    // Both lists are built from the same merged events; getTracks works on its own copy, so each
    // call assigns every event independently.
    this.tracks = getTracks(tracks, trackSections, events, shipmentItemMap);
    this.subTracks = getTracks(subTracks, trackSections, events, shipmentItemMap);

    // dla każdego tracka m, który jest IsMergedTrace=true, dodaj jako subtrack jego fragment track s, jeśli m.StartTrackId <= s.StartTrackId i m.StopTrackId >= s.StopTrackId
    for (int i = 0; i < this.tracks.size(); i++)
    {
      ClientTrackDataExtended mTrack = this.tracks.get(i);
      if (mTrack.clientTrackData.IsMergedTrace)
      {
        for (int j = 0; j < this.subTracks.size(); j++)
        {
          // A sub-track qualifies when its StartTrackId..StopTrackId range lies inside the merged
          // track's range. If the ranges of merged tracks overlap, parent ends up pointing at the
          // last one processed.
          ClientTrackDataExtended sTrack = this.subTracks.get(j);
          // jesli przedzial tracka musi byc w srodku przedzialu mtracka
          if (sTrack.clientTrackData.StartTrackId >= mTrack.clientTrackData.StartTrackId && sTrack.clientTrackData.StopTrackId <= mTrack.clientTrackData.StopTrackId)
          {
            // pomin subtracki zlozone tylko z pierwszego albo tylko z ostatniego rekordu mtracka
            if (sTrack.clientTrackData.StartRecId == mTrack.clientTrackData.StartRecId &&
                sTrack.clientTrackData.StopRecId == mTrack.clientTrackData.StartRecId)
            {
              // case stalej, mozliwe do pominiecia
            }
            else if (sTrack.clientTrackData.StartRecId == mTrack.clientTrackData.StopRecId &&
                sTrack.clientTrackData.StopRecId == mTrack.clientTrackData.StopRecId)
            {
              // case stalej, mozliwe do pominiecia
            }
            else
            {
              mTrack.subTracks.add(sTrack);
              sTrack.parent = mTrack;
            }
          }
        }

        // jesli pusto, to dodaj caly track jako subtrack
        if (mTrack.subTracks.size() == 0)
        {
          ClientTrackDataExtended subTrack = new ClientTrackDataExtended(
              new ClientTrackData(mTrack.clientTrackData),
              i > 0 ? new ClientTrackData(this.tracks.get(i - 1).clientTrackData) : null,
              i < this.tracks.size() - 1 ? new ClientTrackData(this.tracks.get(i + 1).clientTrackData) : null,
              mTrack.eventsAndExceeds,
              mTrack.recs,
              getShipmentItemsFor(shipmentItemMap, mTrack.clientTrackData),
              false,
              false);

          // Applies to the copied ClientTrackData only, so the parent keeps IsMergedTrace set
          // while the child is never treated as merged.
          subTrack.clientTrackData.IsMergedTrace = false;
          mTrack.subTracks.add(subTrack);
          subTrack.parent = mTrack;
        }

        Collections.sort(mTrack.subTracks, ClientTrackDataExtended.TIME_COMPARATOR);
      }
    }

    Collections.sort(this.tracks, ClientTrackDataExtended.TIME_COMPARATOR);
    Collections.sort(this.subTracks, ClientTrackDataExtended.TIME_COMPARATOR);

    if (shipmentItems != null)
    {
      HashMap<Integer, ShipmentItem> shipmentItemMapLocalCopy = new HashMap<Integer, ShipmentItem>();
      for (ShipmentItem shipmentItem : shipmentItems)
      {
        shipmentItemMapLocalCopy.put(shipmentItem.ShipmentItemId, shipmentItem);
      }

      for (int i = 0; i < this.tracks.size(); i++)
      {
        ClientTrackDataExtended clientTrackDataExtended = this.tracks.get(i);
        // Only a trace directly before this track in time order can receive route data; any other
        // kind of predecessor gives null.
        ClientTrackDataExtended prevClientTrackDataExtended = i > 0 && this.tracks.get(i - 1).clientTrackData.isTrace() ? this.tracks.get(i - 1) : null;

        // Only the first realized id is looked up, so RealizedShipmentItemIds must hold at least
        // one id whenever IsShipmentItemRealization is set, or get(0) throws.
        if (clientTrackDataExtended.clientTrackData.IsShipmentItemRealization)
        {
          ShipmentItem shipmentItem = shipmentItemMapLocalCopy.get(clientTrackDataExtended.clientTrackData.RealizedShipmentItemIds.get(0));
          if (shipmentItem != null && prevClientTrackDataExtended != null)
          {
            // The optimal route, time and distance describe the drive leading up to the
            // realization, so they go on the preceding trace and not on the realization track.
            prevClientTrackDataExtended.optimalRoute = shipmentItem.OptimalRoutePoints != null ? getRouteFromString(shipmentItem.OptimalRoutePoints) : null;
            prevClientTrackDataExtended.optimalTimeInSeconds = shipmentItem.OptimalRouteTime;
            prevClientTrackDataExtended.optimalDistanceInMeters = shipmentItem.OptimalRouteDistance;
          }
        }
      }
    }

    this.trackSections = trackSections;
    this.events = events;
    this.areas = areas;
    this.summaryRow = summaryRow;
    this.drivingStyleData = drivingStyleData;
  }

  /**
   * Walks a copy of the record's enabled features, so disabling one during the loop does not
   * disturb iteration. A feature is disabled only when the event is of the same kind; unmatched
   * features stay enabled.
   */
  private void clearRecStateFeature(BravaRaData recData, ClientSimpleEventData clientSimpleEventData)
  {
    Log.i("HistoryExtendedData", "clearRecStateFeature, recId: " + recData.RecId);
    for (CalcRecStateFeatures features : new ArrayList<>(recData.getCalcRecStateFeatures()))
    {
      switch (features)
      {
        case CalcAccelaration:
        {
          if (clientSimpleEventData.isAccelerationEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcAccelaration);
          break;
        }

        case CalcRota:
        {
          if (clientSimpleEventData.isRotaEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcRota);
          break;
        }

        case CalcSideForce:
        {
          if (clientSimpleEventData.isSideEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcSideForce);
          break;
        }

        case CalcBraking:
        {
          if (clientSimpleEventData.isBrakingEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcBraking);
          break;
        }

        case CalcSpeeding:
        {
          if (clientSimpleEventData.isSpeedingEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcSpeeding);
          break;
        }

        case CalcBumps:
        {
          if (clientSimpleEventData.isBumpsEvent())
            recData.disableCalcRecStateFeature(CalcRecStateFeatures.CalcBumps);
          break;
        }
      }
    }
  }

  /**
   * Parses pairs separated by ';', each pair being latitude and longitude joined by '_', with
   * comma decimal separators turned into dots. For example "52,1_21,0;52,2_21,1" gives (52.1,
   * 21.0) and (52.2, 21.1). A pair without '_' or with a non-number throws, and the exception
   * reaches the constructor.
   */
  private ArrayList<LatLng> getRouteFromString(String routePoints)
  {
    ArrayList<LatLng> route = new ArrayList<>();
    String[] pairs = routePoints.split(";");
    for (String pair : pairs)
    {
      String[] points = pair.split("_");
      LatLng latLng = new LatLng(Double.parseDouble(points[0].replaceAll(",", ".")), Double.parseDouble(points[1].replaceAll(",", ".")));
      route.add(latLng);
    }
    return route;
  }

  /**
   * Returns the known items for the track's realized ids, in id order. Unknown ids are skipped,
   * and null ids give an empty list.
   */
  private ArrayList<ShipmentItem> getShipmentItemsFor(HashMap<Integer, ShipmentItem> shipmentItemMap, ClientTrackData clientTrackData)
  {
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>();
    if (clientTrackData.RealizedShipmentItemIds != null)
    {
      for (int id : clientTrackData.RealizedShipmentItemIds)
      {
        if (shipmentItemMap.containsKey(id))
        {
          shipmentItems.add(shipmentItemMap.get(id));
        }
      }
    }

    return shipmentItems;
  }

  /**
   * Wraps each track with its input-order neighbours and first/last flags, gives it the records
   * whose RecId lies in StartRecId..StopRecId inclusive (deduplicated per track), then spreads the
   * events over the tracks. The returned list keeps the input order.
   */
  private ArrayList<ClientTrackDataExtended> getTracks(ArrayList<ClientTrackData> tracks,
                                                       ArrayList<TrackSection> trackSections,
                                                       ArrayList<ClientSimpleEventData> events,
                                                       HashMap<Integer, ShipmentItem> shipmentItemMap)
  {
    ArrayList<ClientTrackDataExtended> tracksList = new ArrayList<ClientTrackDataExtended>();
    if (tracks != null)
    {
      ArrayList<ClientSimpleEventData> eventsToAdd;
      if (events != null)
        eventsToAdd = new ArrayList<ClientSimpleEventData>(events);
      else
        eventsToAdd = new ArrayList<ClientSimpleEventData>();

      for (int i = 0; i < tracks.size(); i++)
      {
        ClientTrackData track = tracks.get(i);
        ClientTrackDataExtended trackData = new ClientTrackDataExtended(
            track,
            i > 0 ? (tracks.get(i - 1)) : null,
            i < tracks.size() - 1 ? (tracks.get(i + 1)) : null,
            new ArrayList<ClientSimpleEventData>(),
            new ArrayList<BravaRaData>(),
            getShipmentItemsFor(shipmentItemMap, track),
            i == 0,
            i == tracks.size() - 1
        );

        HashSet<Long> addedRecSet = new HashSet<Long>();

        // add recs
        if (trackSections != null)
        {
          for (TrackSection trackSection : trackSections)
          {
            // Skipping a whole section by its first and last RecId assumes each section's records
            // are in ascending RecId order.
            if (trackSection.recs.size() == 0 ||
                trackSection.recs.get(0).RecId > track.StopRecId ||
                trackSection.recs.get(trackSection.recs.size() - 1).RecId < track.StartRecId)
              continue;

            for (BravaRaData recData : trackSection.recs)
            {
              if (recData.RecId < track.StartRecId || recData.RecId > track.StopRecId)
                continue;

              if (!addedRecSet.contains(recData.RecId))
              {
                addedRecSet.add(recData.RecId);
                trackData.recs.add(recData);
              }
            }
          }
        }

        tracksList.add(trackData);
      }

      // A time-sorted copy is used for assigning events, so tracksList keeps the order that the
      // neighbour links were built from.
      ArrayList<ClientTrackDataExtended> tracksListCopy = new ArrayList<ClientTrackDataExtended>(tracksList);
      Collections.sort(tracksListCopy, new Comparator<ClientTrackDataExtended>()
      {
        @Override
        public int compare(ClientTrackDataExtended lhs, ClientTrackDataExtended rhs)
        {
          int startTime = lhs.clientTrackData.StartTime.compareTo(rhs.clientTrackData.StartTime);
          if (startTime == 0)
            return lhs.clientTrackData.StopTime.compareTo(rhs.clientTrackData.StopTime);
          else
            return startTime;
        }
      });

      if (eventsToAdd.size() > 0)
      {
        for (ClientTrackDataExtended trackData : tracksListCopy)
        {
          for (int i = 0; i < eventsToAdd.size(); i++)
          {
            ClientSimpleEventData clientSimpleEventData = eventsToAdd.get(i);
            // An event goes to the first track in time order with StartRecId <= event StartRecId <
            // StopRecId; the last track has no upper bound. With tracks 10–20 and 20–30, an event
            // at 20 goes to the second track, one at 35 also goes to the second track, and one at
            // 5 goes to no track.
            if (clientSimpleEventData.StartRecId >= trackData.clientTrackData.StartRecId &&
                (clientSimpleEventData.StartRecId < trackData.clientTrackData.StopRecId || trackData == tracksListCopy.get(tracksListCopy.size() - 1)))
            {
              trackData.eventsAndExceeds.add(clientSimpleEventData);
              // Removing the event prevents a later track from taking it again; i-- keeps the
              // index on the element that moved into its place.
              eventsToAdd.remove(i);
              i--;
            }
          }

          Collections.sort(trackData.eventsAndExceeds, ClientSimpleEventData.TIME_COMPARATOR);
        }
      }
    }

    return tracksList;
  }

  /**
   * Returns null when there are no track sections. Otherwise it keeps the first occurrence of each
   * RecId, in section order unless sortByTime is set; the list is new on each call but the record
   * objects are shared.
   */
  public ArrayList<BravaRaData> getRecs(boolean sortByTime)
  {
    if (trackSections == null)
      return null;

    final HashSet<Long> addedSet = new HashSet<>();
    final ArrayList<BravaRaData> recsList = new ArrayList<>();

    for (TrackSection trackSection : trackSections)
    {
      for (BravaRaData recData : trackSection.recs)
      {
        if (addedSet.contains(recData.RecId))
          continue;

        addedSet.add(recData.RecId);
        recsList.add(recData);
      }
    }

    if (sortByTime)
      Collections.sort(recsList, new Comparator<BravaRaData>()
      {
        @Override
        public int compare(BravaRaData lhs, BravaRaData rhs)
        {
          return lhs.RecTime.compareTo(rhs.RecTime);
        }
      });

    return recsList;
  }

  public ArrayList<ClientTrackDataExtended> getTracks()
  {
    return tracks;
  }

  public ArrayList<AreaRuleData> getAreas()
  {
    return areas;
  }

  public DrivingStyleData getDrivingStyleData()
  {
    return drivingStyleData;
  }

  public ArrayList<ClientSimpleEventData> getEvents()
  {
    return events;
  }

  public ClientObjDataExtended getObj()
  {
    return obj;
  }

  public DateTime getStartTime()
  {
    return startTime;
  }

  public DateTime getStopTime()
  {
    return stopTime;
  }

  public SummaryRow getSummaryRow()
  {
    return summaryRow;
  }

  public ArrayList<TrackSection> getTrackSections()
  {
    return trackSections;
  }
}
