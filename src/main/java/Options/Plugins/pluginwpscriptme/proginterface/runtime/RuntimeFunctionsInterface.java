/*
 * Exposes static commands for a script layer, operating the shared main window through
 * Main.mainframe. Overloads that take Object arguments check each argument's runtime type, throw
 * NoSuchMethodException when it does not match, and then forward to a typed helper. Measurement
 * commands block on the Future returned by measure, and the save and statistics commands work on
 * the resulting ResultSubFrame or on the shared Main.result_frame. Results come back as Boolean
 * values or status strings. Many failures are logged through ErrorLogger and turned into false or
 * an "ERROR..." string instead of being rethrown.
 */
package Options.Plugins.pluginwpscriptme.proginterface.runtime;

import DataIO.FileIOME;

import DataStructures.MeasurementRecipe;

import MEMain.ErrorLogger;
import MEMain.Main;
import MEMain.MainFrame;

import Options.Plugins.pluginwpscriptme.proginterface.runtime.dataProcessing.StatsFormatter;

import SettingsSubPanels.StageControlPanel;

import StageControl.ZStageControl;

import SubFrames.ResultSubFrame;

import TiltControl.TiltStageControl;

import UsbIO.UsbIO_2;

import java.util.concurrent.Future;

public class RuntimeFunctionsInterface {

  public static Boolean showVersionInformation() throws java.lang.NoSuchMethodException {
	  Main.mainframe.showVersionInformationWindow();
		return true;
	}
	
	/**
	 * A null or non-Boolean argument fails the isInstance check and ends in NoSuchMethodException,
	 * so the window setting is changed only for a real Boolean.
	 */
	public static Boolean setAlwaysOpenNewWindow(Object _OnOff) throws java.lang.NoSuchMethodException {
	  if (Boolean.class.isInstance(_OnOff)) {
	    Main.mainframe.setAlwaysOpenNewWindow((Boolean)_OnOff);
	    return true;
	  } else
	    throw new java.lang.NoSuchMethodException();
	}
	
	/****** ERROR NOTIFICATION *******/
	
	public static Boolean setErrorSignalingDIOBit(Object _PortNo, Object _BitNo) throws java.lang.NoSuchMethodException {
	  // Both numbers must be integral. 2.0 passes because Math.round(2.0) equals 2.0, while 2.5
	  // fails because Math.round gives 3; this makes the later intValue calls lossless.
	  if (Number.class.isInstance(_PortNo) && Number.class.isInstance(_BitNo)) {
	    if (((Number)_PortNo).doubleValue() != Math.round(((Number)_PortNo).doubleValue()))
	      throw new RuntimeException("Port No. must be an integer [now:\"" + _PortNo + "\"]!");
	    if (((Number)_BitNo).doubleValue() != Math.round(((Number)_BitNo).doubleValue()))
	      throw new RuntimeException("Bit No. must be an integer [now:\"" + _BitNo + "\"]!");
	    final int portNo = ((Number)_PortNo).intValue();
	    final int bitNo = ((Number)_BitNo).intValue();
	    // Registers a callback with ErrorLogger that raises one output bit when an error is
	    // signalled. For example, bitNo 3 becomes the mask 1<<3 = 8, and bitNo 7 gives 128, which
	    // the byte cast stores as -128 with the same bit pattern.
	    ErrorLogger.setNotificationOnError(RuntimeFunctionsInterface.class, new Runnable() {
        public void run() {
          UsbIO_2.setOverrideOutputSignal(portNo, (byte)(1 << bitNo));
        }
        });
	    // The reset callback writes 0 to the whole port, so it clears every overridden bit on that
	    // port, not only the bit chosen above.
	    ErrorLogger.setErrorResetNotification(RuntimeFunctionsInterface.class, new Runnable() {
        public void run() {
          UsbIO_2.setOverrideOutputSignal(portNo, (byte)0);
        }
        });
	    return true;
	  } else
	    throw new java.lang.NoSuchMethodException();
	}
	
/****** MEASUREMENT AND SAVING *******/
	
	public static String doMeasurement() throws InterruptedException, java.util.concurrent.ExecutionException {
		// Both Runnables passed to measure are empty, and get() blocks until the measurement task
		// finishes. Any exception, including an interruption or a failure inside the task, is
		// logged and reported as "ERROR" instead of a status name.
		try {
			MainFrame.MeasurementTaskResult result = (MainFrame.MeasurementTaskResult) Main.mainframe.measure(new Runnable() {
					public void run() { }
				}, new Runnable() {
					public void run() { }
				}, true).get();
			return result.status.toString();
		} catch (Exception e) {
			ErrorLogger.handleError(e, e.toString());
			return "ERROR";
		}
	}
	
	public static ResultSubFrame doMeasurementAndGetWindow() throws InterruptedException, java.util.concurrent.ExecutionException {
		// Nothing is caught here: failures from get() reach the caller, and result_frame is
		// returned as the task produced it, possibly null.
		return ((MainFrame.MeasurementTaskResult) Main.mainframe.measure(true).get()).result_frame;
	}
	
	public static Boolean doMeasurementAndSave(Object _filepath) throws java.lang.NoSuchMethodException, java.lang.InterruptedException, java.util.concurrent.ExecutionException {
		// The type check sits outside the try, so a wrong argument type still surfaces as
		// NoSuchMethodException instead of being logged and returned as false.
		if (!String.class.isInstance(_filepath)) throw new java.lang.NoSuchMethodException();
			try {
			ResultSubFrame result_frame = ((MainFrame.MeasurementTaskResult) Main.mainframe.measure(true).get()).result_frame;
			return saveDataImpl(result_frame, (String)_filepath);
			} catch (Exception e) {
				ErrorLogger.handleError(e, e.toString());
				return false;
			}
	}
	
	public static Boolean saveData(Object _filepath) throws java.lang.NoSuchMethodException, java.lang.InterruptedException, java.util.concurrent.ExecutionException {
		// Uses the shared Main.result_frame. If it is null, the isInstance test in the
		// two-argument overload fails, so the caller gets NoSuchMethodException rather than false.
		if (String.class.isInstance(_filepath)) 
			return saveData(Main.result_frame, _filepath);
		else
			throw new java.lang.NoSuchMethodException();
	}
	
	public static Boolean saveData(Object _frame, Object _filepath) throws java.lang.NoSuchMethodException, java.lang.InterruptedException, java.util.concurrent.ExecutionException {
		if (ResultSubFrame.class.isInstance(_frame) &&
				String.class.isInstance(_filepath)) {
			String filepath = (String)_filepath;
			ResultSubFrame frame = (ResultSubFrame)_frame;
			// A frame already marked CLOSING is not saved, and the call reports false.
			if (frame==null || frame.CLOSING) return false;
			return saveDataImpl(frame, filepath);
		} else
			throw new java.lang.NoSuchMethodException();
	}
	
	private static boolean saveDataImpl(ResultSubFrame frame, String filepath)
			throws InterruptedException, java.util.concurrent.ExecutionException {
		// The third argument is false. A null Future means no save was started, which this method
		// reports as false.
		Future<Boolean> task = Main.mainframe.saveData(frame, filepath, false);
		// Polls every 100 ms until the task is done and swallows interrupts so the wait is not cut
		// short. By the time get() runs, it returns at once with the task's result or throws its
		// ExecutionException.
		if (task!=null)
			while (!task.isDone())
				try { Thread.sleep(100); } catch (InterruptedException ie) {}
		return task==null ? false : task.get();
	}
	
	public static Boolean setRecipeFile(Object _filepath) throws java.lang.Exception, java.lang.NoSuchMethodException {
		if (String.class.isInstance(_filepath)) {
			// Reading into a fresh recipe keeps Main.recipe untouched if the read fails. Only a
			// successful read replaces it and refreshes the recipe name and the settings panel.
			MeasurementRecipe recipe = new MeasurementRecipe();
			boolean read = FileIOME.readRecipeFile((String)_filepath, recipe);
			
			if (read) {
				Main.recipe = recipe;
				Main.mainframe.basic_settings_panel.updateRecipeDisplayName();
				Main.mainframe.basic_settings_panel.updateScreen();
			}
			
			return read;
		} else
			throw new java.lang.NoSuchMethodException();
	}
	
/****** STAGE CONTROL *******/

	public static Boolean load() {
	  Main.mainframe.stage_panel.loadUnload(StageControlPanel.LoadUnload.LOAD, StageControlPanel.CheckPolicy.NO_CHECK);
	  return true;
	}
	
	public static Boolean loadAndFullOpticalCheck() {
	  // Unlike load, this passes no CheckPolicy and leaves the policy to the single-argument
	  // loadUnload overload.
	  Main.mainframe.stage_panel.loadUnload(StageControlPanel.LoadUnload.LOAD);
	  return true;
	}
	
	public static Boolean loadAndAutoAdjust() {
	  Main.mainframe.stage_panel.loadUnload(StageControlPanel.LoadUnload.LOAD, StageControlPanel.CheckPolicy.NO_CHECK);
	  // The status string from autoAdjustment is ignored, so this reports true even when the
	  // adjustment failed.
	  autoAdjustment();
	  return true;
	}
	
	public static Boolean unload() {
	  return unloadImpl();
	}
	
	public static Boolean unload(Object _CloseAllWindows) throws java.lang.NoSuchMethodException {
		if (Boolean.class.isInstance(_CloseAllWindows)) {
	    return unloadImpl(((Boolean)_CloseAllWindows).booleanValue());
		}
	  throw new NoSuchMethodException();
	}
	
	private static boolean unloadImpl() {
	  return unloadImpl(false);
	}
	
	/**
	 * The stage is unloaded before any window is closed, and windows are then closed without the
	 * saved-data check.
	 */
	private static boolean unloadImpl(boolean CLOSE_ALL_WINDOWS) {
	  Main.mainframe.stage_panel.loadUnload(StageControlPanel.LoadUnload.UNLOAD);
	  if (CLOSE_ALL_WINDOWS)
	  	return closeAllWindowsImpl(false);
	  else
	  	return true;
	}
	
	public static Boolean closeAllWindows() {
	  return closeAllWindowsImpl();
	}
	
	public static Boolean closeAllWindows(Object _CheckDataSaved) throws java.lang.NoSuchMethodException {
    if (Boolean.class.isInstance(_CheckDataSaved)) {
      return closeAllWindowsImpl(((Boolean)_CheckDataSaved).booleanValue());
    }
    throw new NoSuchMethodException();
  }
	
	private static boolean closeAllWindowsImpl() {
	  // Calls the parameterless closeAllResultFrames, whose saved-data behaviour is set inside
	  // Main rather than here.
	  return Main.closeAllResultFrames();
	}
	
	private static boolean closeAllWindowsImpl(boolean CHECK_DATA_SAVED) {
	  return Main.closeAllResultFrames(CHECK_DATA_SAVED);
	}
	
	public static Boolean performFullOpticalCheck() {
	  Main.mainframe.stage_panel.focusCheck();
	  return true;
	}
	
/******** ADJUSTMENT ********/
	
	public static String autoTiltAdjustment() {
	  return autoTiltAdjustmentImpl(false);
	}
	
	public static String autoTiltAdjustment(Object _VISUAL) throws java.lang.NoSuchMethodException {
	  if (_VISUAL instanceof Boolean) {
	    boolean VISUAL = (Boolean)_VISUAL;
	    return autoTiltAdjustmentImpl(VISUAL);
	  } else
	    throw new java.lang.NoSuchMethodException();
	}
	
	/**
	 * Tilt out-of-bounds failures get a descriptive prefix. Any other exception is reported with
	 * only its getMessage text, which can be null and then yields "ERROR: null".
	 */
	static String autoTiltAdjustmentImpl(boolean VISUAL) {
	  try {
      Main.mainframe.autoAdjustTilt(VISUAL);
      return "OK";
    } catch (TiltStageControl.TiltStageOutOfBoundsException tsoobe) {
      String message = "Error while auto-adjusting tilt [OUT OF BOUNDS]! :: " + tsoobe.getMessage();
      ErrorLogger.handleError(tsoobe, message);
      return "ERROR: " + message;
    } catch (Exception e) {
      String message = e.getMessage();
      ErrorLogger.handleError(e, message);
      return "ERROR: " + message;
    }
	}
	
	public static String autoHeightAdjustment() {
	  return autoHeightAdjustmentImpl(false);
	}
	
	public static String autoHeightAdjustment(Object _VISUAL) throws java.lang.NoSuchMethodException {
	  if (_VISUAL instanceof Boolean) {
	    boolean VISUAL = (Boolean)_VISUAL;
	    return autoHeightAdjustmentImpl(VISUAL);
	  } else
	    throw new java.lang.NoSuchMethodException();
	}
	
	/**
	 * Mirrors autoTiltAdjustmentImpl for the Z stage, with the out-of-bounds exception handled
	 * separately from all other failures.
	 */
	static String autoHeightAdjustmentImpl(boolean VISUAL) {
	  try {
      Main.mainframe.autoAdjustHeight(VISUAL);
      return "OK";
    } catch (ZStageControl.ZStageOutOfBoundsException zsoobe) {
      String message = "Error while auto-adjusting height [OUT OF BOUNDS]! :: " + zsoobe.getMessage();
      ErrorLogger.handleError(zsoobe, message);
      return "ERROR: " + message;
    } catch (Exception e) {
      String message = e.getMessage();
      ErrorLogger.handleError(e, message);
      return "ERROR: " + message;
    }
	}
	
	public static String autoAdjustment() {
	  return autoAdjustmentImpl(false);
	}
	
	public static String autoAdjustment(Object _VISUAL) throws java.lang.NoSuchMethodException {
	  if (_VISUAL instanceof Boolean) {
	    boolean VISUAL = (Boolean)_VISUAL;
	    return autoAdjustmentImpl(VISUAL);
	  } else
	    throw new java.lang.NoSuchMethodException();
	}
	
	/**
	 * Tilt is adjusted before height. If tilt fails, height is never attempted, so "OK" means both
	 * steps succeeded. Neither step treats out-of-bounds errors separately.
	 */
	static String autoAdjustmentImpl(boolean VISUAL) {
	  try {
      Main.mainframe.autoAdjustTilt(VISUAL);
    } catch (Exception e) {
      String message = e.getMessage();
      ErrorLogger.handleError(e, message);
      return "ERROR: " + e.getMessage();
    }
    try {
      Main.mainframe.autoAdjustHeight(VISUAL);
      return "OK";
    } catch (Exception e) {
      String message = e.getMessage();
      ErrorLogger.handleError(e, message);
      return "ERROR: " + e.getMessage();
    }
	}
	
/******** STATS *********/
	
	public static String doMeasurementAndGetStatisticalData() throws InterruptedException, java.util.concurrent.ExecutionException {
	  return doMeasurementAndGetStatisticalDataImpl(StatsFormatter.TXT);
	}
	
	public static String doMeasurementAndGetStatisticalData(Object _format) throws NoSuchMethodException, InterruptedException, java.util.concurrent.ExecutionException {
	  if (_format instanceof String) {
	    String format = (String)_format;
	    StatsFormatter formatter;
	    try {
	      formatter = StatsFormatter.fromString(format);
	    } catch (IllegalArgumentException iae) {
	      return "ERROR: Invalid format \"" + format + "\"!";
	    }
	    return doMeasurementAndGetStatisticalDataImpl(formatter);
	  } else
	    throw new NoSuchMethodException();
	}
	
	/**
	 * Any status other than OK is returned by name before the frame is touched, so callers can
	 * tell a measurement problem from a missing window or formatted statistics.
	 */
	public static String doMeasurementAndGetStatisticalDataImpl(StatsFormatter formatter) throws InterruptedException, java.util.concurrent.ExecutionException {
	  MainFrame.MeasurementTaskResult taskResult = (MainFrame.MeasurementTaskResult) Main.mainframe.measure(new Runnable() {
      public void run() { }
    }, new Runnable() {
      public void run() { }
    }, true).get();
    if (taskResult.status != MainFrame.MeasurementStatus.OK)
      return taskResult.status.toString();
    ResultSubFrame frame = taskResult.result_frame;
    if (frame == null)
      return "ERROR: Could not perform measurement and get the corresponding window!";
    return getStatisticalDataImpl(formatter, frame);
	}
	
	public static String getStatisticalData() {
	  if (Main.result_frame == null)
	    return "ERROR: No measurement window!";
	  return getStatisticalDataImpl(StatsFormatter.TXT, Main.result_frame);
	}
	
	/**
	 * The format is validated before the window check, so an unknown format is reported even when
	 * no measurement window exists.
	 */
	public static String getStatisticalData(Object _format) throws NoSuchMethodException {
	  if (_format instanceof String) {
	    String format = (String)_format;
      StatsFormatter formatter;
      try {
        formatter = StatsFormatter.fromString(format);
      } catch (IllegalArgumentException iae) {
        return "ERROR: Invalid format \"" + format + "\"!";
      }
	    if (Main.result_frame == null)
	      return "ERROR: No measurement window!";
	    return getStatisticalDataImpl(formatter, Main.result_frame);
	  } else
	    throw new NoSuchMethodException();
	}
	
	static String getStatisticalDataImpl(StatsFormatter formatter, ResultSubFrame frame) {
	  // Expects getStatisticData to return at least four values and passes the first four, in
	  // order, to the formatter.
	  float[] stats = frame.getStatisticData();
    return formatter.format(stats[0], stats[1], stats[2], stats[3]);
	}
	
	public static String doMeasurementSaveAndGetStatisticalData(Object _filepath) throws NoSuchMethodException, InterruptedException, java.util.concurrent.ExecutionException {
	  if (!String.class.isInstance(_filepath))
      throw new NoSuchMethodException();
	  return doMeasurementSaveAndGetStatisticalDataImpl((String)_filepath, StatsFormatter.TXT);
	}
	
	public static String doMeasurementSaveAndGetStatisticalData(Object _filepath, Object _format) throws NoSuchMethodException, InterruptedException, java.util.concurrent.ExecutionException {
	  if (_filepath instanceof String && _format instanceof String) {
	    String filepath = (String)_filepath;
	    String format = (String)_format;
      StatsFormatter formatter;
      try {
        formatter = StatsFormatter.fromString(format);
      } catch (IllegalArgumentException iae) {
        return "ERROR: Invalid format \"" + format + "\"!";
      }
      return doMeasurementSaveAndGetStatisticalDataImpl(filepath, formatter);
	  } else
	    throw new NoSuchMethodException();
	}
	
	/**
	 * Runs measurement, status check, frame check, save and formatting in that order. A failed
	 * save returns an error string even though the measurement itself succeeded and its window
	 * exists.
	 */
	public static String doMeasurementSaveAndGetStatisticalDataImpl(String filepath, StatsFormatter formatter) throws InterruptedException, java.util.concurrent.ExecutionException {
	  MainFrame.MeasurementTaskResult taskResult = (MainFrame.MeasurementTaskResult) Main.mainframe.measure(new Runnable() {
      public void run() { }
    }, new Runnable() {
      public void run() { }
    }, true).get();
    if (taskResult.status != MainFrame.MeasurementStatus.OK)
      return taskResult.status.toString();
    ResultSubFrame frame = taskResult.result_frame;
    if (frame == null)
      return "ERROR: Could not perform measurement and get the corresponding window!";
    if (!saveDataImpl(frame, filepath))
      return "ERROR: Could not save data!"; 
    return getStatisticalDataImpl(formatter, frame);
	}
}
