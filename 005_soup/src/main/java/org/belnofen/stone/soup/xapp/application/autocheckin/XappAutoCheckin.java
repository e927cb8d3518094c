/*
 * Runs an AutoCheckin job configured from an options form that is chosen by repository type, and
 * shows status text in a "status" form. The constructor loads the XML definition and builds the
 * frame and form, then starts at once if the form's autostart value is "true". start() reloads the
 * form, stops any running job and builds a new AutoCheckin from the form values. After the
 * repository type changes, start() only switches forms, and the job starts on the next call.
 * Messages from stop, check and showMessage are appended to the status form, which keeps only its
 * recent lines.
 */
package org.belnofen.stone.soup.xapp.application.autocheckin;

import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.autocheckin.AutoCheckin;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.OutputListener;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappAutoCheckin extends XApplication implements OutputListener
{
  private static String APP_DEFINITION_PATH = "jar://org/belnofen/stone/soup/xapp/application/autocheckin/";

  private String type = "Mirror";
  private String runningType = "";
  
  private XappFrame frame;
  private XForm form;
  private AutoCheckin autocheckin;
  
	public static void main( String[] args )
	{
		// A single argument replaces the default jar path, and "autocheckin.xml" is appended to
		// whichever path is used.
		if( args.length == 1 )
		  APP_DEFINITION_PATH = args[0];
		try
		{
			new XappAutoCheckin();
		}
		catch( Exception e )
		{
			JOptionPane.showMessageDialog( null, ExceptionHelper.getStackTrace( e ) );
		}
	}

	public XappAutoCheckin() throws Exception
	{
		super( APP_DEFINITION_PATH + "autocheckin.xml" );
    initialise();
    // setupForm adds the form to the frame, so the frame has to be built before it runs.
    frame = XappRootApplication.getComponentFactory().buildFrame();
		setupForm();
		// Recording the type that setupForm picked means the first start() runs the job instead of
		// only switching forms.
		runningType = type;
		XmlElement data = form.getData();
		if( data.getElementByName( "autostart" ) != null && data.getElementByName( "autostart" ).getValue().equals( "true" ) )
 			start();
	}

	@Override
	public void finalize()
	{
		if( autocheckin != null )
			autocheckin.stop();
	}

  @Override
  public void processDropAction( String file, int posX, int posY )
  {
  }

  @Override
  public void processTreeAction( XmlElement dataRoot, XmlElement dataSource, boolean rightButton, int posX, int posY )
  {
  }

  @Override
  public void processPopupAction( XmlElement data )
  {
  }

  @Override
  public void processPost( XmlElement data )
  {
  }
  
	public void start()
	{
		showForm();
		// If the repository type was changed on the form, only the form for the new type is shown
		// and the type recorded, so its settings can be filled in. The next call starts it.
		if( !runningType.equals(type) )
		{
			runningType = type;
			return;
		}
		// Values come from the form named "options" plus the type, for example "optionsMirror" for
		// the default type.
		Hashtable data = getDataAsHashtable( "options" + type );
		stop();
		runningType = type;
		// The application passes itself, an OutputListener, to the new AutoCheckin.
		autocheckin = new AutoCheckin( this );
		try
		{
      autocheckin.setFolder( (String) data.get( "sourceFolder" ) );
			// "time" must parse as a decimal long; otherwise parseLong throws, the exception is
			// displayed, and the "Running" title is not set.
			autocheckin.initialise(
				(String) data.get( "repositoryService" ),
				(String) data.get( "repositoryFolder" ),
				(String) data.get( "userName" ),
				(String) data.get( "password" ),
				(String) data.get( "repositoryType" ),
				Long.parseLong( (String) data.get( "time" ) )
			);
			getFrame().setTitle( "AutoCheckin | Running" );
		}
		catch( Exception e )
		{
			showException( e );
		}
	}

	public void stop()
	{
		if( autocheckin != null )
		{
			autocheckin.stop();
			getFrame().setTitle( "AutoCheckin | Stopped" );
		}
		else
			showMessage( "AutoCheckin stopped" );
	}

	public void check()
	{
		if( autocheckin != null )
		{
			showMessage( "Doing User Requested Check" );
			autocheckin.checkForChanges();
		}
		else
			showMessage( "AutoCheckin has not been started" );
	}

  /**
   * Appends a status message to the current status text.
   * 
   * @param statusMessage the status message
   */
	public void appendStatusMessage( String statusMessage )
	{
	  XmlElement statusData = ((XForm)XappRootApplication.getComponent("status")).getData();
	  XmlElement status = statusData.getElementByName("status");
	  String value = status.getValue();
	  String[] lines = value == null ? new String[0] : StringArrayHelper.parseFields(value,'\n');
	  // The text is trimmed only when it has more than five lines, keeping the slice from five
	  // before the end (with 7 lines, from index 2); the new message is then added on a line of
	  // its own.
	  if( lines.length > 5 )
	    value = StringArrayHelper.arrayToString(lines,"\n",lines.length-5,lines.length);
	  // A status element with no value yet gets the message added rather than set.
	  if( value == null )
	    status.addValue( statusMessage );
	  else
	    status.setValue( value + "\n" + statusMessage, 0 );
	  ((XForm)XappRootApplication.getComponent("status")).setData(statusData);
 	}
	
	/**
	 * Initialises the form for the display
	 */
	private void setupForm()
	{
		form = (XForm)XappRootApplication.getComponent("options"+type);
    XmlElement currentData = form.getData();
		// The type comes from the current form's repositoryType with spaces turned into hyphens,
		// so "Foo Bar" selects the form "optionsFoo-Bar".
		type = form.getData().getElementByName("repositoryType").getValue().replace(' ','-');
		form = (XForm)XappRootApplication.getComponent("options"+type);
    // The data read from the previous form is copied into the newly chosen one, so entered values
    // carry over when the type changes.
    form.setData( currentData );
    frame.add( form );
    frame.setTitle( type + " Options" );
		form.addReceiver(this);
	}

	public void showForm()
	{
		setupForm();
		frame.show();
	}
	
	public void showException( Exception e )
	{
		XappRootApplication.displayException( e );
	}

	public void showMessage( String message )
	{
		appendStatusMessage( message );
	}
}
